/*
 * Turns the logo screen's messages into UI actions on the handler's thread. Codes 1 and 2 open
 * MainActivity with the network flag and finish the logo; they differ only in that 1 also sets
 * intent flag value 1. Codes 3, 4 and 6 show network error toasts, and other codes do nothing.
 */
package com.valrora.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * LOGO界面消息处理类：跳转到主界面或提示网络异常
 * 
 */
class LogoHandler extends Handler {

	LogoHandler(Logo activity) {
		super();
		logo = activity;
	}

	public void handleMessage(Message msg) {
		int what = msg.what;
		if (what == 1) {
			logo.intent = new Intent(logo, MainActivity.class);
			logo.intent.setFlags(1);
			logo.intent.putExtra("isHaveNet", logo.haveNet);
			logo.startActivity(logo.intent);
			logo.finish();
		} else if (what == 2) {
			logo.intent = new Intent(logo,
					MainActivity.class);
			logo.intent.putExtra("isHaveNet", logo.haveNet);
			logo.startActivity(logo.intent);
			logo.finish();
		} else if (what == 3) {
			Toast.makeText(logo, "网络异常，请稍候重试！", Toast.LENGTH_LONG).show();
		} else if (what == 4) {
			Toast.makeText(logo, "网络异常，未获取到数据，请稍候重试！",
					Toast.LENGTH_LONG).show();
		} else if (what == 6) {
			Toast.makeText(logo, "网络连接超时!", Toast.LENGTH_SHORT).show();
		}
		super.handleMessage(msg);
	}

	final Logo logo;
}
