/*
 * A list screen for media items backed by MediaListAdapter. When the change extra is true,
 * onCreate calls loadMedia, which hands LoadMediaRunnable, ExamListFetcher and
 * LoadMediaRefreshRunnable to a CallbackTask. runInThread starts a ZipDownloadTask on a new thread
 * with the caller's Handler. showLoading and hideLoading keep at most one loading overlay on
 * mediaLayout. The same changed flag decides whether a tap in zhangOptiones marks a selection or
 * asks for confirmation.
 */
package com.valrora.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.task.CallbackTask;

import java.util.ArrayList;
import java.util.List;

public class LoadMediaActivity extends ListActivity {

	private ListView listView;

	List items;
	MediaListAdapter adapter;
	DbManager dbHelper;
	private RelativeLayout mediaLayout;
	private Boolean changed;
	private View loadingView;
	ArrayList downloadingList ;
	boolean isUpdate = false;
	String md5;
	ExamApplication app;

	private Runnable task = new LoadMediaRunnable(this);

	/**
	 * One new thread per call; url, directory, fileName and handler are passed to the task.
	 */
	final void runInThread(String url, String directory, String fileName,
			Handler handler) {
		Thread dlThread = new Thread(new ZipDownloadTask(this,
				url, directory, fileName, handler));
		dlThread.start();
	}

	public void loadMedia() {
		CallbackTask callbackTask = new CallbackTask();
		callbackTask.runWithCallbacks(task, new ExamListFetcher(this),
				new LoadMediaRefreshRunnable(this));
	}

	public void showLoading() {
		// Any existing overlay is removed before a new one is added, so only one is attached at a
		// time.
		if (loadingView != null) {
			mediaLayout.removeView(loadingView);
		}

		loadingView = getLayoutInflater().inflate(R.layout.loading_dialog, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mediaLayout.addView(loadingView, lp);
		loadingView.requestFocus();
	}

	public void hideLoading() {
		if (loadingView != null) {
			mediaLayout.removeView(loadingView);
			loadingView = null;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meida_activity_listview);
		
		listView = getListView();
		adapter = new MediaListAdapter(
				LoadMediaActivity.this, LoadMediaActivity.this);
		dbHelper = new DbManager(LoadMediaActivity.this);
		app = (ExamApplication) getApplication();
		md5 = getSharedPreferences("ExamSystem", Context.MODE_PRIVATE)
		.getString("md5", null);

		items = new ArrayList();
		listView.setAdapter(adapter);

		// mediaLayout is looked up before loadMedia is called below, so the overlay methods have a
		// parent.
		mediaLayout = (RelativeLayout) findViewById(R.id.rl_media);
		
		Intent intent = getIntent();
		changed = intent.getBooleanExtra("change", false);
		if (changed){
			loadMedia();
		}
	}

	/**
	 * Click handler that opens MediaStart with no extras.
	 */
	public void startMedia(View view) {
		startActivity(new Intent(LoadMediaActivity.this, MediaStart.class));

	}

	public void zhangOptiones(View view) {
		Log.v("LM", "zhangOptiones");
		// Expects the clicked view to sit in a RelativeLayout inside a FrameLayout, otherwise
		// these casts throw ClassCastException; iv_media is searched within that frame so each row
		// finds its own image.
		FrameLayout fl = (FrameLayout) view.getParent().getParent();
		RelativeLayout rl = (RelativeLayout) view.getParent();
		ImageView mediaImage = (ImageView) fl.findViewById(R.id.iv_media);
		// In change mode the clicked view is hidden and the row's image switches to the
		// mediaxuanzhong background.
		if(changed){
			view.setVisibility(View.GONE);
			mediaImage.setBackgroundResource(R.drawable.mediaxuanzhong);
		}else{
			// The cancel button has a null listener, so pressing it only closes the dialog; the
			// confirm button runs NoOpClickListener with this activity.
			new AlertDialog.Builder(this)
			.setTitle("退出")
			.setMessage("您确认要删除吗？")
			.setPositiveButton("确定", new NoOpClickListener(this))
			.setNegativeButton("取消", null).create()
			.show();
		}
	}
}
