/*
 * Lists exam items for the category chosen in SubjectActivity and shows a loading overlay while
 * they are fetched. onCreate reads the project, subject and state from ExamApplication and turns
 * the state into a title and a subject type. It then calls loadData, which passes three task
 * objects to CallbackTask. Each of those tasks is given this activity.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.task.CallbackTask;

import java.util.ArrayList;
import java.util.List;

public class SubjectDownload extends Activity implements
		AdapterView.OnItemClickListener {
	TextView titleView;
	private ListView listView;
	private Runnable loadTask;
	ExamApplication examApplication;
	private View loadingView;
	private RelativeLayout container;
	DbManager dbHelper;
	private ContentValues contentValues;
	List items;
	MoniListAdapter adapter;
	String md5, subjectType;
	int selectedIndex = 0;

	String subjectId, projectId;
	ExamApplication application;

	/**
	 * The refresh task is created once per instance, so every loadData call hands the same first
	 * task to CallbackTask.
	 */
	public SubjectDownload() {
		loadTask = new SubjectDownloadRefreshTask(this);
	}

	public void loadData() {

		// Sends loadTask together with a list-fetch task and a reload task to CallbackTask.
		// CallbackTask decides when each of them runs.
		CallbackTask task = new CallbackTask();
		task.runWithCallbacks(loadTask,
				new ExamListFetchTask(SubjectDownload.this),
				new SubjectDownloadReloadTask(this));
	}

	public void showLoading() {
		// Removing any previous overlay first means repeated calls leave exactly one loading view
		// in the container.
		if (loadingView != null) {
			container.removeView(loadingView);
		}
		loadingView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// FILL_PARENT on both axes lets the overlay cover the whole container. requestFocus then
		// moves focus onto the overlay and away from the list underneath.
		container.addView(loadingView, params);
		loadingView.requestFocus();
	}

	public void hideLoading() {
		// Nulling the field makes a second hideLoading do nothing, and lets the next showLoading
		// skip its remove step.
		if (loadingView != null) {
			container.removeView(loadingView);
			loadingView = null;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subject);
		examApplication = (ExamApplication) getApplication();
		titleView = (TextView) findViewById(R.id.tv_title);
		container = (RelativeLayout) findViewById(R.id.ll_tilist);
		
		dbHelper = new DbManager(this);
		contentValues = new ContentValues();
		items = new ArrayList();
		application = (ExamApplication) getApplication();
		projectId = application.getProjectId();
		subjectId = application.getSubjectId();
		// State 0 maps to subject type "1" and state 1 maps to "2". Any other value, including the
		// 2 stored for SubjectActivity's third item, gives "3".
		int state = examApplication.getState();
		if (state == 0) {
			titleView.setText("章节练习");
			subjectType = "1";
		} else if (state == 1) {
			titleView.setText("真题题库");
			subjectType = "2";
		} else {
			titleView.setText("模拟试题");
			subjectType = "3";
		}
		listView = (ListView) findViewById(R.id.ti_list);
		adapter = new MoniListAdapter(this, this);
		SharedPreferences settings = getSharedPreferences("ExamSystem",
				Context.MODE_PRIVATE);
		// md5 is null when the ExamSystem preferences hold nothing under that key.
		md5 = settings.getString("md5", null);
		// By this point the container, item list, adapter and subject type are all set, and the
		// tasks started here receive this activity.
		loadData();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}
	
}
