/*
 * Fetches the handout category list for the app's current project and subject from the content
 * server and hands it to the category adapter. The request is a DES-encrypted JSON object sent as
 * req. Only when res is "1" is each exam entry turned into a map of name, id, ver and prv.
 */
package com.valrora.activity;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

class MaterialListFetcher implements Runnable {
	final BookCategoryActivity2 activity;

	MaterialListFetcher(BookCategoryActivity2 activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			Request request = new Request(
					"http://203.0.113.10/content/interface/", "post");

			JSONObject json = new JSONObject();

			json.put("act", "materiallist");
			json.put("pid", activity.app.getProjectId());
			json.put("sid", activity.app.getSubjectId());
			json.put("type", "4");
			json.put("cid", "0");
			request.addParam("req", ExamUtils.encryptDes(json.toString(),
					"CHANGEME"));
			try {
				JSONObject j = JsonParser.parse(HttpHelper.sendRequest(request,
						activity));
				String res = j.getString("res");
				Log.i("menu", "结果＝" + res);
				if ("1".equals(res)) {
					JSONArray exam = j.getJSONArray("exam");
					for (int i = 0; i < exam.length(); i++) {
						JSONObject e = exam.getJSONObject(i);
						Log.i("menu", "讲义分类id=" + e.getString("id")
								+ "  name=" + e.getString("name") + "  prv="
								+ e.getString("prv") + "  ver="
								+ e.getString("ver"));
						Map<String, Object> map = new HashMap<String, Object>();

						map.put("name", e.getString("name"));
						map.put("id", e.getString("id"));
						map.put("ver", e.getString("ver"));
						map.put("prv", e.getString("prv"));

						// Entries are appended to the existing itemList. If an entry lacks a
						// field, getString throws: the earlier entries stay in the list and
						// setItems is skipped.
						activity.itemList.add(map);
					}
					// setItems only swaps the list. The redraw comes from notifyDataSetChanged, as
					// in CategoryRefresher.
					activity.adapter.setItems(activity.itemList);
					Log.v("LM2", "jiangyilei.size()=="
							+ activity.itemList.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	};
}
