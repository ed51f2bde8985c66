/*
 * Fetches the handout list for the app's current project, subject and category and appends it to
 * the activity's items. The request JSON holds act examlist, the three ids, type 4 and the
 * activity's md5, and it goes through ExamUtils.encryptDes into one req parameter of a POST. When
 * the reply's res is "1", each element of its exam array becomes a map of name, id, prv, ver, size
 * and url, and the adapter then receives the whole list. Any other res changes nothing.
 */
package com.valrora.activity;

import android.util.Log;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ExamListFetchRunnable implements Runnable{

final LoadBookActivity activity;

ExamListFetchRunnable(LoadBookActivity activity)
{
	this.activity=activity;
}

	@Override
	public void run() {
		try {
			Log.i("whatlong", "开启线程去获取列表");
			Request request = new Request("http://203.0.113.10/content/interface/",
					"post");
			JSONObject json = new JSONObject();
			json.put("act", "examlist");
			json.put("pid", activity.app.getProjectId());
			json.put("sid", activity.app.getSubjectId());
			json.put("cid", activity.app.getCategoryId());
			json.put("type", "4");// 4代表讲义
			json.put("md5", activity.md5);
			request.addParam("req", ExamUtils.encryptDes(json.toString(),
					"CHANGEME"));
			JSONObject result;
			result = JsonParser.parse(HttpHelper.sendRequest(request,
					activity));
			if ("1".equals(result.getString("res"))) {
				JSONArray jsonArray = result.getJSONArray("exam");
				Log.i("LM3", "获取成功，size=" + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					// A missing key throws JSONException, which ends the loop before setItems but
					// keeps any entries already added to items.
					JSONObject o = jsonArray.getJSONObject(i);
					Log.i("whatlong", "讲义id=" + o.getString("id") + "  name="
							+ o.getString("name") + "  prv="
							+ o.getString("prv") + "  ver=" + o.getString("ver"));
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", o.getString("name"));
					map.put("id", o.getString("id"));
					map.put("prv", o.getString("prv"));
					map.put("ver", o.getString("ver"));
					map.put("size", o.getString("size"));// 文件大小
					map.put("url", o.getString("url"));// 文件下载路径
					activity.items.add(map);
				}
				Log.v("LM3", "myList==" + activity.items);
				activity.adapter.setItems(activity.items);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
