/*
 * Shows up to five earlier correct rates for the current project, subject and book, read from
 * AnswerResultsTable using the ids held by the application. onCreate fills the message slots in
 * order and hides the slots that have no row, or hides the whole score block when nothing matches.
 * onResume applies the background resource kept by the application, so the page color carries over
 * from other screens.
 */
package com.valrora.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;

import java.util.List;
import java.util.Map;

public class LookHistoryScore extends Activity {
	/**
	 * Five fixed text slots; each sits inside the layout of the same number, which is hidden when
	 * its slot is unused.
	 */
	private TextView messageText1, messageText2, messageText3,messageText4,messageText5;
	private RelativeLayout messageLayout1,messageLayout2,messageLayout3,messageLayout4,messageLayout5;
	private DbManager dbHelper;
	private ExamApplication app;
	private LinearLayout scoreLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_history_score);
		messageLayout1 = (RelativeLayout) findViewById(R.id.messageTitleLan1);
		messageLayout2 = (RelativeLayout) findViewById(R.id.messageTitleLan2);
		messageLayout3 = (RelativeLayout) findViewById(R.id.messageTitleLan3);
		messageLayout4 = (RelativeLayout) findViewById(R.id.messageTitleLan4);
		messageLayout5 = (RelativeLayout) findViewById(R.id.messageTitleLan5);
		
		messageText1 = (TextView) findViewById(R.id.message1);
		messageText2 = (TextView) findViewById(R.id.message2);
		messageText3 = (TextView) findViewById(R.id.message3);
		messageText4 = (TextView) findViewById(R.id.message4);
		messageText5 = (TextView) findViewById(R.id.message5);
		scoreLayout = (LinearLayout) findViewById(R.id.ll_score);
		
		dbHelper = new DbManager(this);
		app = (ExamApplication) this.getApplication();
		// Each row is cast to a Map of column values. correct_rate is cast to String below, so a
		// value of another type would throw ClassCastException.
		List scoreList = dbHelper.query("AnswerResultsTable",
				"project_id = ? and " + "subject_id = ? and ques_name = ?",
				new String[] { app.getProjectId(),app.getSubjectId(), app.getBookName() },
				null);
		String[] scoreString;
		if(scoreList.size()!=0){
			// Five slots exist; with more than five rows only the first five by id are shown.
			if(scoreList.size()>5){
				 // The second query keeps the same filter and replaces the first list, so from
				 // here on the size lies between 1 and 5 and stays within the five slots.
				 scoreList = dbHelper.query("AnswerResultsTable",	"project_id = ? and " + "subject_id = ? and ques_name = ?",
							new String[] { app.getProjectId(),app.getSubjectId(), app.getBookName() },
							"id limit 5");
			}
			// One string per row in list order, so scoreString[i] feeds slot i+1.
			scoreString = new String[scoreList.size()];
			 
			Log.v("menu", "scoreList.size()=="+ scoreList.size());
			for (int i = 0; i < scoreList.size(); i++) {
				Map map = (Map) scoreList.get(i);
				scoreString[i] = (String) map.get("correct_rate");
				
			}
			 // Exactly one branch matches a size from 1 to 5. For example, 3 rows fill slots 1 to
			 // 3 and hide layouts 4 and 5, and slot 1 stays visible whenever any row exists.
			 if(scoreList.size()==1)
			 {
				 messageText1.setText(scoreString[0]);
				 messageLayout2.setVisibility(View.GONE);
				 messageLayout3.setVisibility(View.GONE);
				 messageLayout4.setVisibility(View.GONE);
				 messageLayout5.setVisibility(View.GONE);
			 }else if(scoreList.size()==2)
			 {
				 messageText1.setText(scoreString[0]);
				 messageText2.setText(scoreString[1]);
				 messageLayout3.setVisibility(View.GONE);
				 messageLayout4.setVisibility(View.GONE);
				 messageLayout5.setVisibility(View.GONE);
			 }else if(scoreList.size()==3)
			 {
				 messageText1.setText(scoreString[0]);
				 messageText2.setText(scoreString[1]);
				 messageText3.setText(scoreString[2]);
				 messageLayout4.setVisibility(View.GONE);
				 messageLayout5.setVisibility(View.GONE);
			 }else if(scoreList.size()==4)
			 {
				 messageText1.setText(scoreString[0]);
				 messageText2.setText(scoreString[1]);
				 messageText3.setText(scoreString[2]);
				 messageText4.setText(scoreString[3]);
				 messageLayout5.setVisibility(View.GONE);
			 }else if(scoreList.size()==5)
			 {
				 messageText1.setText(scoreString[0]);
				 messageText2.setText(scoreString[1]);
				 messageText3.setText(scoreString[2]);
				 messageText4.setText(scoreString[3]);
				 messageText5.setText(scoreString[4]);
			 }
				 
			Log.v("LM2", "查看历史成绩scoreList==" + scoreList);
		}else {
			// With no matching rows the slots are left untouched and the whole score block is
			// hidden.
			scoreLayout.setVisibility(View.GONE);
		}
		
	}
	@Override
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		Log.v("LM", "onResume");

		ExamApplication	mApplication = (ExamApplication) getApplication();
		
		getWindow().setBackgroundDrawableResource(mApplication.getBackgroundRes());
	}

}
