/*
 * Background password change. It builds a JSON request from the stored md5 and the old and new
 * password fields, encrypts it with ExamUtils.encryptDes, and posts it as the "req" parameter. The
 * server's "res" picks the outcome. On "1", the returned md5 and the new password are written to
 * the ExamSystem preferences and the activity is finished. Otherwise the server's "note" is kept
 * for display. Each outcome dismisses the progress dialog and sends code 1, 2 or 3 to the
 * activity's handler.
 */
package com.valrora.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.valrora.request.HttpHelper;
import com.valrora.json.JsonParser;
import com.valrora.net.Request;
import com.valrora.util.ExamUtils;

import org.json.JSONObject;

class PasswordChangeTask implements Runnable
{
	final passWordSetting activity;

	PasswordChangeTask(passWordSetting activity) {
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		try 
		{
			Log.v("sql", "..........");
			
			Request request = new Request("http://203.0.113.7/content/interface/", "post");
			SharedPreferences spref = this.activity.getSharedPreferences("ExamSystem",Context.MODE_PRIVATE);//取出ExamSystem.xml文件
			// md5 is null when it was never saved. JSONObject.put with a null value leaves the key
			// out of the request.
			String MD5 = spref.getString("md5", null);//取出Md5值
			
			Log.v("sql", "Md5=="+(MD5 == null ? "null" : "***"));
			
			JSONObject pwdJson = new JSONObject();
			pwdJson.put("act", "chpwd");
			pwdJson.put("md5", MD5);//添加Md5值的json串
			pwdJson.put("opwd", this.activity.oldPassword.getText().toString());//添加原密码的json串
			pwdJson.put("npwd", this.activity.newPassword.getText().toString());//添加新密码的json串
			String pwdString = ExamUtils.encryptDes(pwdJson.toString(), "CHANGEME");//加密json串
			request.addParam("req", pwdString);
			String response = HttpHelper.sendRequest(request, this.activity);
			JSONObject json = JsonParser.parse(response);
			// getString throws JSONException when "res" is absent, which leads to the catch and
			// code 3.
			String res = json.getString("res");//取出修改密码的标识
			
			Log.v("sql", "res=="+res);
			
			if("1".equals(res))
			{
				String newMd5 = json.getString("md5");
				SharedPreferences.Editor editor = this.activity.getSharedPreferences("ExamSystem",Context.MODE_PRIVATE).edit();
				editor.putString("md5", newMd5);
				editor.putString("pwd", this.activity.newPassword.getText().toString());
				// commit writes synchronously, so the new values are stored before message 1 is
				// sent.
				editor.commit();
				
				Log.v("sql", "myMd5==***");
				Log.v("sql", "找回Md5==***");
				
				this.activity.progressDialog.dismiss();
				Message msg = activity.handler.obtainMessage(1);
				activity.handler.sendMessage(msg);
				activity.finish();
			}
			else
			{
				this.activity.progressDialog.dismiss();
				
				// pendingMessage must be set before message 2 is sent, because the handler reads
				// it to build the toast.
				this.activity.pendingMessage = json.getString("note");//密码出错的提示
				Message msg = activity.handler.obtainMessage(2);
				activity.handler.sendMessage(msg);
			}
		} 
		catch (Exception e)
		{
			// Network, parsing and missing-key failures all end here with code 3.
			e.printStackTrace();
			activity.progressDialog.dismiss();
			
			Message msg = activity.handler.obtainMessage(3);
			activity.handler.sendMessage(msg);
		}
	}
}
