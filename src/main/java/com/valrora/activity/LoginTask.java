/*
 * Runs the network login off the UI thread. It reads LoginOrRegist's account and password fields
 * and sends them DES-encrypted as a single POST parameter. On success it stores the returned md5
 * and VIP level, opens MainActivity and closes the login screen. A refused login sends message 2
 * and any exception sends message 3 to the activity's handler, which reports the error on the UI
 * thread. The progress dialog is dismissed on every path.
 */
package com.valrora.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valrora.util.ExamUtils;
import com.valrora.request.HttpHelper;
import com.valrora.json.JsonParser;
import com.valrora.net.Request;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTask implements Runnable {
	private final ProgressDialog dialog;

	final LoginOrRegist activity;

	LoginTask(LoginOrRegist activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Toast.makeText needs a Looper on the calling thread, and the success toast is made from
		// this worker thread.
		Looper.prepare();
		String URL_LOGIN = "http://203.0.113.10/content/interface/";
		Request request = new Request(URL_LOGIN, "post");
		JSONObject json = new JSONObject();
		try {
			json.put("act", "net_login");
			json.put("email", activity.accountField.getText().toString());
			json.put("pwd", activity.passwordField.getText().toString());
			json.put("did", activity.deviceId);
			json.put("os", "Android");
			json.put("app", "1.0");
			String jsons = ExamUtils.encryptDes(json.toString(), "CHANGEME");
			request.addParam("req", jsons);
			JSONObject results = JsonParser.parse(HttpHelper.sendRequest(
					request, activity));
			String res = results.getString("res");
			Log.v("LM3", "联网登录获得的res==" + res);
			// Only the string "1" counts as success; any other res value sends message 2, while a
			// missing res throws and ends as message 3.
			if (res.equals("1")) {
				String md5 = results.getString("md5");
				// vip arrives as a string; a non-numeric value throws NumberFormatException, which
				// the catch below turns into message 3.
				int vip = Integer.valueOf(results.getString("vip")).intValue();
				activity.app.setVipLevel(vip);
				Log.v("LM3", "联网登录获得的md5==" + md5);
				Log.v("LM3", "application.getVipUser() vop==" + activity.app.getVipLevel());
				SharedPreferences prefs = activity.getSharedPreferences(
						"ExamSystem", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("md5", md5);
				editor.putString("email", activity.accountField.getText()
						.toString());
				// Without remember-me, the stored password is blanked and the stored vip level is
				// set to 0, while the in-memory level set above stays.
				if (activity.rememberCheck.isChecked()) {
					editor.putString("pwd", activity.passwordField.getText()
							.toString());
					editor.putInt("vip", activity.app.getVipLevel());
				} else {
					editor.putString("pwd", "");
					editor.putInt("vip", 0);
				}
				editor.commit();
				activity.startActivity((new Intent(activity, MainActivity.class))
						.putExtra("isHaveNet", activity.haveNet));
				activity.finish();
				Toast.makeText(activity, "登录成功！", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				Message msg = activity.handler.obtainMessage(2);
				activity.handler.sendMessage(msg);
				dialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dialog.dismiss();
			activity.handler.sendEmptyMessage(3);
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			activity.handler.sendEmptyMessage(3);
		}

	}
}
