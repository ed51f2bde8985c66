/*
 * Hides the main screen's settings panel when a message with what 0 arrives; every message then
 * also goes to Handler's default handling.
 */
package com.valrora.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 主界面消息处理类：启动300毫秒后收起设置面板
 * 
 */
class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 0)
			activity.settingLayout.setVisibility(View.GONE);
		super.handleMessage(msg);
	}
}
