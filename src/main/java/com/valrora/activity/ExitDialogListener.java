/*
 * Positive-button handler of an exit dialog. It stops the activity's service if one was started,
 * finishes the activity, then calls the application's exit.
 */
package com.valrora.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 停止服务
		if (activity.startintent != null)
			activity.stopService(activity.startintent);
		activity.finish();
		activity.app.exit();
	}
}
