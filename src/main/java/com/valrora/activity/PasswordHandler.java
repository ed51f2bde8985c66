/*
 * Turns the codes posted by PasswordChangeTask into long toasts: 1 for success, 2 for the server
 * note in pendingMessage, 3 for a failed request. Any other code shows nothing. With no Looper
 * given, it binds to the creating thread's looper.
 */
package com.valrora.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class PasswordHandler extends Handler
{
	
	final passWordSetting activity;//密码设置类
	
	PasswordHandler(passWordSetting activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		int what = msg.what;
		if(what == 1){
			Toast.makeText(this.activity, "修改密码成功！", Toast.LENGTH_LONG).show();
		}else if(what == 2){
			Toast.makeText(this.activity, this.activity.pendingMessage, Toast.LENGTH_LONG).show();
		}else if(what == 3){
			Toast.makeText(this.activity, "请求失败！", Toast.LENGTH_LONG).show();
		}
		super.handleMessage(msg);
	}
}
