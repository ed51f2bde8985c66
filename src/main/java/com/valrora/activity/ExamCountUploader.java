/*
 * Reports stored exam state to the content server. It reads the ExamStateTable rows whose type_id
 * is 1 and turns each into a report entry. The whole object, with the stored md5 and the act name,
 * is DES-encrypted by ExamUtils and posted as the req parameter. Only the server's res field is
 * logged; the table is left as it was, and any failure is printed and ends the run.
 */
package com.valrora.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

class ExamCountUploader implements Runnable {
	final AnswerQuestion2 activity;

	ExamCountUploader(AnswerQuestion2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Request request = new Request(
				"http://203.0.113.10/content/interface/", "post");
		SharedPreferences sp = activity.getSharedPreferences("ExamSystem",
				Context.MODE_PRIVATE);
		String md5 = sp.getString("md5", "");
		JSONObject json = new JSONObject();
		try {
			json.put("act", "execount");
			json.put("md5", md5);
			List<Map<String, Object>> notUploadList = activity.dbHelper
					.query("ExamStateTable", "type_id = ?",
							new String[] { "1" }, null);
			JSONArray report = new JSONArray();
			for (int i = 0; i < notUploadList.size(); i++) {
				JSONObject rp = new JSONObject();
				Map<String, Object> notUpload = notUploadList.get(i);
				rp.put("pid", notUpload.get("project_id"));
				rp.put("sid", notUpload.get("subject_id"));
				rp.put("id", notUpload.get("exam_id"));
				rp.put("name", notUpload.get("ques_name"));
				JSONArray que = new JSONArray();
				// Each entry's que column is wrapped in a one-element array. A null column throws
				// here and nothing is sent.
				que.put(((String)notUpload.get("que")).toString());
				rp.put("que", que);
				report.put(rp);
				// The same array is put again on each pass. If no rows match, the request carries
				// no report key at all.
				json.put("report", report);
			}
			request.addParam("req", ExamUtils.encryptDes(json.toString(),
					"CHANGEME"));
			JSONObject result = JsonParser.parse(HttpHelper.sendRequest(request,
					activity));
			Log.v("LM3", "上传章节练习数据res=====" + result.getString("res"));
			Log.v("LM3", "上传章节练习数据json=====" + json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
