/*
 * Posts the activity's batch answer report and reads the reply. The report JSON goes through
 * ExamUtils.encryptDes into a single req parameter. A res of "1" logs each posi value in the
 * reply's report array, and any other res shows the reply's note as a short Toast.
 */
package com.valrora.activity;

import android.util.Log;
import android.widget.Toast;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportUploadRunnable implements Runnable {

	final GridViewActivity activity;

	ReportUploadRunnable(GridViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Request request = new Request("http://203.0.113.10/content/interface/",
				"post");
		try {
			Log.v("LM2", "批量上传答题结果report＝＝" + activity.reportJson.toString());
			request.addParam("req", ExamUtils.encryptDes(
					activity.reportJson.toString(), "CHANGEME"));
			JSONObject result = JsonParser.parse(HttpHelper.sendRequest(
					request, activity));
			if (result.getString("res").equals("1")) {
				JSONArray array = result.getJSONArray("report");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					// Positions are only logged and are neither stored nor shown.
					String position = json.getString("posi");
					Log.v("LM2", "您的排名是：posi===" + position);
				}

			} else {
				String message = result.getString("note");
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
