/*
 * Turns result codes from PasswordRecoveryTask and ShareTask into toasts on the FindPassword
 * screen: 1 means recovery succeeded and 2 means recovery was refused, with the server note in
 * findText. 3 means the request failed, 4 means the share succeeded and 5 means the share was
 * refused, with the note in recommendText. Other codes are ignored.
 */
package com.valrora.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FindPasswordHandler extends Handler {
	final FindPassword owner;

	FindPasswordHandler(FindPassword owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(owner, "密码找回成功！", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(owner, owner.findText, Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(owner, "请求失败！", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(owner, "分享成功！", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(owner, owner.recommendText, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
