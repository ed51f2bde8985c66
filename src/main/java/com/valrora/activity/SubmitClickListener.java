/*
 * Handles the confirm button of the submit dialog: it closes that dialog, shows a progress dialog
 * and starts a ScoreResultRunnable on a new thread. The runnable gets this listener and the
 * progress dialog.
 */
package com.valrora.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class SubmitClickListener implements DialogInterface.OnClickListener {

	final AnswerQuestion2 activity;


	SubmitClickListener(AnswerQuestion2 activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		// The confirmation dialog is cancelled before the progress dialog appears, so the two
		// never show together.
		dialog.cancel();
		final ProgressDialog progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("交卷中,请稍候...");
		progressDialog.show();
		//启动交卷任务
		new Thread(new ScoreResultRunnable(this,progressDialog)).start();
	}
}
