/*
 * A list screen for online books backed by OnlineBookGridAdapter. When the activity starts with
 * the change extra set to true, onCreate calls loadBook, which hands BookListRunnable,
 * ExamListFetchRunnable and BookRefreshRunnable to a CallbackTask. runInThread starts a
 * DownloadRunnable on a thread of its own with the caller's Handler. showLoading and hideLoading
 * manage a single full-size loading overlay on bookLayout.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.task.CallbackTask;

import java.util.ArrayList;
import java.util.List;

public class LoadBookActivity extends ListActivity {

	private ImageView zhangjieImage;
	private ListView listView;

	List items;
	OnlineBookGridAdapter adapter;
	DbManager dbHelper;
	private RelativeLayout bookLayout;
	private int flags;
	private Boolean changed;
	private View loadingView;
	ArrayList downloadingList ;
	int position = 0;
	boolean isUpdate = false;
	String bookUrl;
	/**
	 * Read with a null default, unlike the empty-string default GridViewActivity uses for the same
	 * key, so null means no md5 is stored.
	 */
	String md5;
	String md5Copy;
	ExamApplication app;
	
	/**
	 * Created by the field initializer, so it already holds this activity before onCreate runs.
	 */
	private Runnable task = new BookListRunnable(this);

	/**
	 * Each call starts a separate thread, so two calls download at the same time; url, directory,
	 * fileName and handler are passed to the runnable.
	 */
	final void runInThread(String url, String directory, String fileName,
			Handler handler) {
		Thread dlThread = new Thread(new DownloadRunnable(this,
				url, directory, fileName, handler));
		dlThread.start();
	}

	public void loadBook() {
		CallbackTask callbackTask = new CallbackTask();
		callbackTask.runWithCallbacks(task, new ExamListFetchRunnable(this),
				new BookRefreshRunnable(this));
	}

	public void showLoading() {
		// Any overlay already attached is removed first, so repeated calls leave at most one in
		// the layout.
		if (loadingView != null) {
			bookLayout.removeView(loadingView);
		}

		loadingView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		bookLayout.addView(loadingView, lp);
		loadingView.requestFocus();
	}

	public void hideLoading() {
		// A second call finds loadingView null and does nothing.
		if (loadingView != null) {
			bookLayout.removeView(loadingView);
			loadingView = null;
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_teach_listview);
		listView = getListView();
		adapter = new OnlineBookGridAdapter(
				LoadBookActivity.this, LoadBookActivity.this);
		dbHelper = new DbManager(LoadBookActivity.this);
		// bookLayout is assigned before loadBook can run below, since the overlay methods add to
		// it.
		bookLayout = (RelativeLayout) findViewById(R.id.rl_book);
		
		app = (ExamApplication) getApplication();
		md5 = getSharedPreferences("ExamSystem", Context.MODE_PRIVATE)
		.getString("md5", null);
		Log.v("LM2", "到了book页面，Md5=" + md5);

		items = new ArrayList();
		listView.setAdapter(adapter);

		Intent intent = getIntent();
		changed = intent.getBooleanExtra("change", false);
		Log.i("whatlong","到了book页面，change=" + changed);
		// Only a true change extra starts loading; the extra defaults to false.
		if (changed) {
			loadBook();
		}
		flags = intent.getFlags();
		zhangjieImage = (ImageView) findViewById(R.id.iv_zhangjie);

	}

}
