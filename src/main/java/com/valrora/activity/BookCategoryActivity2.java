/*
 * Category list screen that fills itself in the background: loadBooks hands a CategoryLoader
 * runnable, a MaterialListFetcher and a CategoryRefresher to CallbackTask, and showLoading and
 * hideLoading put a full-size loading view over the main layout. Tapping a row stores that row's
 * "id" as ExamApplication's category id and asks the parent TabActivityGroupTwo to open
 * LoadBookActivity.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.task.CallbackTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * listview+baseadapter
 */
public class BookCategoryActivity2 extends ListActivity implements
		AdapterView.OnItemClickListener {
	DbManager dbHelper;
	ExamApplication app;
	List itemList;
	CategoryAdapter adapter;
	ContentValues values;
	private ListView listView;
	private TabActivityGroupTwo tabGroup;

	// 添加一张显示loading的背景图
	private View loadingView;
	private RelativeLayout container;

	/**
	 * Built at field initialization with this activity, before onCreate has set up the views or
	 * lists.
	 */
	private Runnable loadTask = new CategoryLoader(this);

	public void loadBooks() {
		new CallbackTask().runWithCallbacks(loadTask, new MaterialListFetcher(
				BookCategoryActivity2.this), new CategoryRefresher(this));
	}

	public void showLoading() {
		// Removing any existing overlay first keeps at most one loading view on screen when
		// showLoading is called twice.
		if (loadingView != null) {
			container.removeView(loadingView);
		}

		loadingView = this.getLayoutInflater().inflate(R.layout.loading_dialog,
				null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		container.addView(loadingView, lp);

		loadingView.requestFocus();
	}

	public void hideLoading() {
		if (loadingView != null) {
			container.removeView(loadingView);
			// Nulling the field makes a second hideLoading call do nothing.
			loadingView = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booklistview);

		listView = this.getListView();

		app = (ExamApplication) getApplication();// 獲取共享的對象

		container = (RelativeLayout) BookCategoryActivity2.this
				.findViewById(R.id.rl_main);
		// itemList starts empty; onItemClick indexes it by adapter position, so it must hold the
		// same rows in the same order as the adapter.
		itemList = new ArrayList();
		adapter = new CategoryAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		tabGroup = (TabActivityGroupTwo) getParent();
		dbHelper = new DbManager(this);
		values = new ContentValues();
		loadBooks();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Log.v("LM2", "onItemClick...");
		Map map = (Map) itemList.get(position);
		Log.v("LM2", "map===" + map.get("id"));
		app.setCategoryId((String) map.get("id"));

		tabGroup.startTabActivity(LoadBookActivity.class, true);

	}
}
