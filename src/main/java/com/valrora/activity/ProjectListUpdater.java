/*
 * Refreshes the local project and subject tables from the content interface on a background
 * thread. The last stored version is sent with a pslist request. When res is "1" and a link is
 * returned, an image zip is downloaded and extracted, and its pslist.json is read. The new version
 * is saved, and each project and its sub entries are inserted or updated when their version is
 * higher. The Logo then moves on with navigateNext. Any other res sends handler message 4, and any
 * exception sends message 6.
 */
package com.valrora.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动加载项目列表的更新
 */
class ProjectListUpdater implements Runnable {
	final Logo logo;

	ProjectListUpdater(Logo logo) {
		this.logo = logo;
	}

	@Override
	public void run() {
		try {

			// 读取版本标识(如果是第一次使用，则版本标识为0)
			SharedPreferences settings = logo.getSharedPreferences(
					"ExamSystem", Context.MODE_PRIVATE);
			// "0" is the version reported on first use, before any list has been stored.
			String ver = settings.getString("ver", "0");
			Log.v("TAG2", ".......ver2==" + ver);
			// 获取项目列表内容
			Request request = new Request(
					"http://203.0.113.77/content/interface/", "post");
			JSONObject jsReq = new JSONObject();
			jsReq.put("act", "pslist");
			jsReq.put("ver", ver);
			request.addParam("req", ExamUtils.encryptDes(jsReq.toString(),
					"CHANGEME"));
			String respond = HttpHelper.sendRequest(request, logo);
			JSONObject root = JsonParser.parse(respond);
			String res = root.getString("res");
			Log.i("menu", "结果＝" + res);

			// A res of "1" always reaches navigateNext, even when the link is empty and nothing is
			// downloaded.
			if (res.equals("1")) {// 和服务器端获取图片包url
				String link = root.getString("lnk");

				Log.i("menu", "结果link＝" + link);
				if (!link.equals("")) {
					// 下载zip包
					Log.i("menu", "tester12＝" + ExamUtils.getSavePath()
							+ "examapp/");
					// Download, extraction and reading run in this order, because pslist.json only
					// exists after proiamge.zip is unpacked into the images folder.
					ExamUtils.downloadFile(link,
							ExamUtils.getSavePath() + "examapp/", "proiamge.zip");
					ExamUtils.unzipArchive(ExamUtils.getSavePath()
							+ "examapp/proiamge.zip", ExamUtils.getSavePath()
							+ "examapp/images");
					String exp = "pslist.json";
					String path = ExamUtils.getSavePath() + "examapp/images/"
							+ exp;
					String proJsonStr = ExamUtils.readTextFile(path);

					// 获取项目列表内容
					Request request1 = new Request(
							"http://203.0.113.77/content/interface/", "post");
					JSONObject jsReq1 = new JSONObject();
					jsReq1.put("act", "pslist");
					jsReq1.put("ver", ver);
					request.addParam("req", ExamUtils.encryptDes(
							jsReq1.toString(), "CHANGEME"));
					// Only the ver field of this second reply is used. It becomes the stored
					// version sent on the next run.
					String respond1 = HttpHelper.loadLocalJson(request1, logo);
					JSONObject root1 = JsonParser.parse(respond1);
					String v = root1.getString("ver");
					Log.v("menu", "ver=======" + v);
					SharedPreferences settings1 = logo.getSharedPreferences(
							"ExamSystem", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings1.edit();
					editor.putString("ver", v);
					// commit writes the preference synchronously, before the project list is
					// parsed.
					editor.commit();
					// 解析项目json
					JSONObject root2 = JsonParser.parse(proJsonStr);
					JSONArray ja1 = root2.getJSONArray("exam");
					Log.i("menu", "版本＝ja1.length()==" + ja1.length());
					for (int i = 0; i < ja1.length(); i++) {
						JSONObject jsona = ja1.getJSONObject(i);
						// projectValues is shared on the Logo and reused for every project. Each
						// of the five keys put here is overwritten on every pass.
						logo.projectValues.put("project_id", jsona.getString("id"));
						logo.projectValues.put("project_name",
								jsona.getString("name"));
						logo.projectValues.put("project_ver", jsona.getString("ver"));
						logo.projectValues.put("project_image_url",
								ExamUtils.getSavePath() + "examapp/images/"
										+ jsona.getString("prv"));
						logo.projectValues.put("defult_subject_id", 1);
						if (logo.queryTable(
								"ProjectTable",
								"project_id = ?", jsona.getString("id")).size() > 0) {
							// 找到了一条,修改这个id
							String pver = (String) ((Map) logo.queryTable(
									"ProjectTable",
									"project_id = ?", jsona.getString("id")).get(0)).get(
									"project_ver");
							// A row is rewritten only when the incoming version is numerically
							// greater. Incoming "3" over stored "2" updates, while an equal or
							// lower version is left alone. A non-numeric version throws, which
							// ends the run through the catch with message 6.
							if (Integer.parseInt(jsona.getString("ver")) > Integer
									.parseInt(pver)) {
								logo.dbHelper.update(
										"ProjectTable",
										logo.projectValues,
										"project_id = ?",
										(new String[] { jsona
												.getString("id") }));
								Log.v("menu", "有更新。。更新。。。。。。。");
							}

						} else {
							// 没找到 插入一条
							long id1 = logo.dbHelper.insert("ProjectTable",
									logo.projectValues);
							Log.v("menu", "未有更新。。插入。。。。。。。");
							Log.v("menu", "id1===" + id1);
						}
						Log.v("menu",
								"项目id===" + jsona.getString("id") + "..."
										+ "项目name===" + jsona.getString("name")
										+ "    " + "url===" + jsona.getString("prv"));
						// Subjects are nested under each project in its sub array and are stored
						// with the parent's project_id.
						JSONArray ja2 = jsona.getJSONArray("sub");
						Log.i("sql", "" + ja2.length());
						for (int j = 0; j < ja2.length(); j++) { // sub
							JSONObject jsonb = ja2.getJSONObject(j);
							logo.subjectValues.put("subject_id", jsonb.getString("id"));
							logo.subjectValues.put("subject_name",
									jsonb.getString("name"));
							logo.subjectValues.put("subject_ver",
									jsonb.getString("ver"));
							logo.subjectValues.put("project_id", jsona.getString("id"));
							// Subjects are matched on subject_id alone and follow the same
							// insert-or-update-if-newer rule as projects.
							if (logo.queryTable(
									"SubjectTable",
									"subject_id = ?",
									jsonb.getString("id")).size() > 0) {
								// 找到了一条,修改这个id
								String pver = (String) ((Map) logo.queryTable(
										"SubjectTable",
										"subject_id = ?",
										jsonb.getString("id")).get(0))
										.get("subject_ver"); // 取出id对应的版本
								if (Integer.parseInt(jsonb.getString("ver")) > Integer
										.parseInt(pver)) {
									logo.dbHelper.update(
											"SubjectTable",
											logo.subjectValues,
											"subject_id = ?",
											(new String[] { jsonb
													.getString("id") }));

									Log.v("menu", "有更新。。更新。。。。。。。");
								}

							} else {
								// 没找到 插入一条
								logo.dbHelper
										.insert("SubjectTable", logo.subjectValues);
								Log.v("menu",
										"科目id===" + jsonb.getString("id")
												+ "..." + "科目name===" + jsonb.getString("name"));
							}
						}
					}

				}
				// navigateNext is reached only after every project and subject has been processed
				// without an exception.
				logo.navigateNext();
			} else {// 返回the result is false
				// Message 4 reports a non-"1" result to the Logo's handler.
				Message m4 = logo.handler.obtainMessage(4);
				logo.handler.sendMessage(m4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Message 6 reports any failure in the request, download, parsing or database steps.
			Message m6 = logo.handler.obtainMessage(6);
			logo.handler.sendMessage(m6);
		}

	}
}
