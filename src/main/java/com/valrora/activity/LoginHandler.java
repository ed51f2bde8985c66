package com.valrora.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoginHandler extends Handler {
	final LoginOrRegist activity;

	LoginHandler(LoginOrRegist activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(Message arg0) {
		// login() wrote the remember-me flag before the server answered; a refused or failed login clears it
		if (arg0.what == 2 || arg0.what == 3)
			activity.getSharedPreferences("color", 0).edit().putBoolean("cbIschecked", false).commit();
		if (arg0.what == 2)
			Toast.makeText(activity, "帐号不存在，登录失败！", 1).show();
		else if (arg0.what == 3)
			Toast.makeText(activity, "请求失败！", 1).show();
		super.handleMessage(arg0);
	}
}
