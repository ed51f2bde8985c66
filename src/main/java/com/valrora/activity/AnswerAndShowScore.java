/*
 * Menu screen titled with ExamApplication's book name, offering two actions: start
 * AnswerQuestion2, carrying over the flags this activity was launched with, or open
 * LookHistoryScore. On each resume it applies the shared background resource to the window.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;

public class AnswerAndShowScore extends Activity

{
	private int flags;
	private ExamApplication app;

	public void answerQuestion(View v) {

		Intent intent = new Intent(AnswerAndShowScore.this,
				AnswerQuestion2.class);
		// Passes this activity's own launch flags on unchanged, so whatever mode the caller
		// encoded in them reaches AnswerQuestion2.
		intent.setFlags(flags);
		this.startActivity(intent);
	}

	public void lookScore(View v) {

		startActivity(new Intent(AnswerAndShowScore.this,
				LookHistoryScore.class));
	}

	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_score);
		app = (ExamApplication) getApplication();// 獲取共享的對象
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(app.getBookName());
		// Read once in onCreate; answerQuestion relies on this having run before any click.
		flags = getIntent().getFlags();
	}

	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		Log.v("LM", "onResume");
		ExamApplication app = (ExamApplication) getApplication();// 獲取共享的對象
		int backgroundRes = app.getBackgroundRes();
		// backgroundRes is applied directly as a drawable resource id, so it must hold a valid
		// resource id.
		getWindow().setBackgroundDrawableResource(backgroundRes);
	}

}
