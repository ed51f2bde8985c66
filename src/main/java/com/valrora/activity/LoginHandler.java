package com.valrora.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoginHandler extends Handler {
	final LoginOrRegist activity;

	LoginHandler(LoginOrRegist activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		// login() wrote the remember-me flag before the server answered; a refused or failed login clears it
		if (msg.what == 2 || msg.what == 3)
			activity.getSharedPreferences("color", Context.MODE_PRIVATE).edit().putBoolean("cbIschecked", false).commit();
		if (msg.what == 2)
			Toast.makeText(activity, "帐号不存在，登录失败！", Toast.LENGTH_LONG).show();
		else if (msg.what == 3)
			Toast.makeText(activity, "请求失败！", Toast.LENGTH_LONG).show();
		super.handleMessage(msg);
	}
}
