/*
 * Lists handouts from HandoutTable whose project, subject and category ids match the three ids
 * currently stored in ExamApplication, rendered by BookGridAdapter. The ids must be set before
 * launch; BookCategoryActivity stores the category id right before opening this screen.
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
 * listview+baseadapter
 */
public class BookActivity extends ListActivity {

	ExamApplication app;
	DbManager dbHelper;
	BookGridAdapter adapter;
	private List handoutList;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.book_teach_listview);
		dbHelper = new DbManager(this);
		adapter = new BookGridAdapter(this, this);
		app = (ExamApplication) getApplication();// 獲取共享的對象
		listView = this.getListView();

		Log.v("menu", "查询结果＝＝项目id=" + app.getProjectId() + "....科目id="
				+ app.getSubjectId() + "....类id=" + app.getCategoryId());
		// The query runs once in onCreate, so changing the stored ids later does not refresh this
		// list.
		handoutList = dbHelper.query("HandoutTable",
				"project_id=? and subject_id=? and handoutCategory_id=?",
				new String[] { app.getProjectId(), app.getSubjectId(),
						app.getCategoryId() }, null);
		Log.v("LM2", "讲义myList==" + handoutList);
		adapter.setItems(handoutList);
		listView.setAdapter(adapter);
	}

}
