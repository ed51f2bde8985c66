/*
 * Registers an account. It reads email, password and phone from Regist's fields, adds the device
 * id and fixed os, app and act values, sends them encrypted as "req", and reports the outcome to
 * registHandler as code 1, 2 or 3. On res "1" it saves the returned md5 with the email and
 * password in the "ExamSystem" preferences and closes the screen. The progress dialog is dismissed
 * on every path before the message is sent. The task does network I/O, so it must run off the UI
 * thread.
 */
package com.valrora.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.request.HttpHelper;
import com.valrora.util.ExamUtils;

class RegisterTask implements Runnable {
   final Regist registActivity;

   RegisterTask(Regist registActivity) {
      this.registActivity = registActivity;
   }

   public void run() {
      try {
         Request request = new Request("http://203.0.113.10/content/interface/", "post");
         JSONObject params = new JSONObject();
         params.put("email", this.registActivity.emailEdit.getText().toString().trim());
         params.put("pwd", this.registActivity.passwordEdit.getText().toString().trim());
         params.put("mdn", this.registActivity.phoneEdit.getText().toString().trim());
         params.put("did", this.registActivity.deviceId);
         params.put("os", "Android");
         params.put("app", "1.0");
         params.put("act", "register");
         request.addParam("req", ExamUtils.encryptDes(params.toString(), "CHANGEME"));
         String response = HttpHelper.sendRequest(request, this.registActivity);
         JSONObject jsonObject = JsonParser.parse(response);
         String res = jsonObject.getString("res");
         Log.v("sql", "ret==" + res);
         if("1".equals(res)) {
            String md5 = jsonObject.getString("md5");
            SharedPreferences pref = this.registActivity.getSharedPreferences("ExamSystem", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("md5", md5);
            // The email and password are saved as typed, without the trim that was applied to the
            // request values.
            editor.putString("email", this.registActivity.emailEdit.getText().toString());
            editor.putString("pwd", this.registActivity.passwordEdit.getText().toString());
            // commit writes to disk before returning, which blocks only this worker thread.
            editor.commit();
            this.registActivity.progressDialog.dismiss();
            Message msg = this.registActivity.registHandler.obtainMessage(1);
            this.registActivity.registHandler.sendMessage(msg);
            // finish is called right after message 1 is posted; the success toast still uses this
            // activity as its context.
            this.registActivity.finish();
            Log.v("menu", "myMd5 received");
         } else {
            // the handler shows statusText, so it is set before the message goes out
            this.registActivity.statusText = jsonObject.getString("note");
            this.registActivity.progressDialog.dismiss();
            Message msg1 = this.registActivity.registHandler.obtainMessage(2);
            this.registActivity.registHandler.sendMessage(msg1);
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.registActivity.progressDialog.dismiss();
         Message msg2 = this.registActivity.registHandler.obtainMessage(3);
         this.registActivity.registHandler.sendMessage(msg2);
      }

   }
}
