/*
 * Asks the content server to recover the password for the email typed on the FindPassword screen,
 * sending the stored md5 in an encrypted JSON request. Every outcome dismisses the progress dialog
 * and posts a code to resultHandler. Code 1 means success, after which the screen is finished; 2
 * means the server refused, and 3 means an exception was thrown.
 */
package com.valrora.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

class PasswordRecoveryTask implements Runnable {
	final FindPassword owner;

	PasswordRecoveryTask(FindPassword owner) {
		this.owner = owner;
	}

	public void run() {
		// Gives this thread a message queue. Looper.prepare throws if the thread already has one,
		// and this call sits outside the try.
		Looper.prepare();
		try {
			Request request = new Request(
					"http://203.0.113.10/content/interface/", "post");
			JSONObject json = new JSONObject();
			SharedPreferences sp = owner.getSharedPreferences("ExamSystem",
					Context.MODE_PRIVATE);
			String md5 = sp.getString("md5", "");
			json.put("act", "find_pwd");
			json.put("email", owner.emailInput.getText().toString());
			json.put("md5", md5);
			Log.v("menu", ".....找回密码myMd5==" + "***" + "..."
					+ "==" + owner.emailInput.getText().toString());
			request.addParam("req", ExamUtils.encryptDes(json.toString(),
					"CHANGEME"));
			JSONObject result = JsonParser.parse(HttpHelper.sendRequest(request,
					owner));
			String res = result.getString("res");
			Log.v("sql", "res==" + res);
			Message msg;
			if ("1".equals(res)) {
				owner.progressDialog.dismiss();
				msg = owner.resultHandler.obtainMessage(1);
				owner.resultHandler.sendMessage(msg);
				owner.finish();
			} else {
				// The note is stored before message 2 is sent because the handler reads findText
				// when it shows the toast.
				owner.findText = result.getString("note");
				owner.progressDialog.dismiss();
				msg = owner.resultHandler.obtainMessage(2);
				owner.resultHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			owner.progressDialog.dismiss();
			Message msg = owner.resultHandler.obtainMessage(3);
			owner.resultHandler.sendMessage(msg);
			return;
		}
	}
}
