/*
 * Result screen for the round just answered. It shows the correct rate and question count held by
 * the application and opens the history screen or one of two explanation views.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;

public class LookScore extends Activity {
	private String rateValue;// 正确率值
	private ExamApplication app;
	private TextView rateText, questionCountText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_score);
		app = (ExamApplication) this.getApplication();
		// The rate text comes from getCorrectRate and the question count from getQuestionCount.
		String rateString = app.getCorrectRate();
		rateValue = rateString;

		rateText = (TextView) this.findViewById(R.id.tv_zhengquelv);
		questionCountText = (TextView) this.findViewById(R.id.ques_num);
		rateText.setText(rateString);
		questionCountText.setText("本轮答题" + app.getQuestionCount() + "题，正确率为：");
		
	}

	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		Log.v("LM", "onResume");

		ExamApplication	mApplication = (ExamApplication) getApplication();
		
		getWindow().setBackgroundDrawableResource(mApplication.getBackgroundRes());
		
	}


	/**
	 * 查看历史成绩
	 * 
	 * @param view
	 */
	public void lookhistoryScore(View view) {

		Intent intent = new Intent(this, LookHistoryScore.class);
		// The rate captured in onCreate travels to the history screen as the "zhengquelv" extra.
		intent.putExtra("zhengquelv", rateValue);
		startActivity(intent);
	}

	/**
	 * 查看全部解释
	 * 
	 * @param view
	 */
	public void lookAllExplain(View view) {

		Intent intent = new Intent(this, CurrentWrongQuestions.class);
		// Both explanation buttons open CurrentWrongQuestions. This one adds flag 2 and no extra,
		// while lookWrongExplain adds flag 1 and "currentWrongQuestions" true, so the two launches
		// differ only in these values.
		intent.addFlags(2);
		startActivity(intent);

	}

	/**
	 * 查看错误解释
	 * 
	 * @param view
	 */
	public void lookWrongExplain(View view) {
		Intent intent = new Intent(this, CurrentWrongQuestions.class);
		intent.putExtra("currentWrongQuestions", true);
		intent.addFlags(1);
		startActivity(intent);
	}
}
