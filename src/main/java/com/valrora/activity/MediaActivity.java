/*
 * Lists the videos of the current project, subject and video category. onCreate queries VideoTable
 * with the three ids held by the application and hands the rows to a MediaGridAdapter shown in the
 * ListActivity's list view.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;

import java.util.List;

/**
 * 
 * 媒体播放类
 */
public class MediaActivity extends ListActivity {
	DbManager dbHelper;
	MediaGridAdapter adapter;
	ExamApplication app;
	private ListView listView;
	private List videos;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meida_activity_listview);
		 listView = getListView();
		adapter = new MediaGridAdapter(this, this);
		dbHelper = new DbManager(this);
		app = (ExamApplication) this.getApplication();
		videos = dbHelper.query("VideoTable",
				"project_id=? and subject_id=? and videoCategory_id=?",
				new String[] { app.getProjectId(),app.getSubjectId(),app.getCategoryId() }, null);
		Log.v("menu", "mediamyList=="+videos);
		// The rows are set before the adapter is attached, so the list draws them on its first
		// layout.
		adapter.setItems(videos);
		listView.setAdapter(adapter);

	}

	

}
