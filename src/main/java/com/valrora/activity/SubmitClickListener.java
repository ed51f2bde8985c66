package com.valrora.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class SubmitClickListener implements DialogInterface.OnClickListener {

	final AnswerQuestion2 activity;


	SubmitClickListener(AnswerQuestion2 activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface d, final int which) {
		d.cancel();
		final ProgressDialog pdia = new ProgressDialog(this.activity);
		pdia.setMessage("交卷中,请稍候...");
		pdia.show();
		//启动交卷任务
		new Thread(new ScoreResultRunnable(this,pdia)).start();
	}
}
