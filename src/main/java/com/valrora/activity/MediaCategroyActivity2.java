/*
 * Shows media categories in the second tab. onCreate wires an empty items list, a MediaItemAdapter
 * and the click listener, then loadData hands a loading task and two follow-up tasks, each built
 * around this activity, to CallbackTask. showLoading and hideLoading lay a full-size loading view
 * over rootLayout. A tap copies the row's id into the application's category id and opens
 * LoadMediaActivity through the parent tab group.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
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
 * 第二个tab中的媒体分类列表
 */
public class MediaCategroyActivity2 extends ListActivity implements

AdapterView.OnItemClickListener {
    private TabActivityGroupTwo tabGroup;

    private ListView listView;
    ExamApplication application;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.teach_listview);
	
	
	listView = getListView();
	
	// rootLayout is assigned here, before loadData, so any later showLoading call has a parent to
	// add the overlay to.
	rootLayout = (RelativeLayout) findViewById(R.id.rl_teach);
	tabGroup = (TabActivityGroupTwo) this.getParent();
	items = new ArrayList();
	dbHelper = new DbManager(this);
	adapter = new MediaItemAdapter(this, this);
	application = (ExamApplication) this.getApplication();
	listView.setAdapter(adapter);

	listView.setOnItemClickListener(this);

	loadData();

    }

    public void loadData() {
	new CallbackTask().runWithCallbacks(loadTask,

	new MediaListFetchTask(this),

	new MediaCategoryReloadTask(this)

	);
    }

    /**
     * Built in a field initializer, so it already exists when onCreate calls loadData.
     */
    private Runnable loadTask = new MediaCategoryLoadingTask(this);

    private RelativeLayout rootLayout;
    private View loadingView;

    public void showLoading() {
	// Removing any earlier overlay first keeps at most one loading view attached when showLoading
	// is called twice in a row.
	if (loadingView != null) {
	    rootLayout.removeView(loadingView);
	}
	loadingView = getLayoutInflater().inflate(R.layout.loading_dialog,

	null);
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	rootLayout.addView(loadingView, lp);
	loadingView.requestFocus();
    }

    public void hideLoading() {
	if (loadingView != null) {
	    rootLayout.removeView(loadingView);
	    // Clearing the reference makes a second hideLoading call do nothing.
	    loadingView = null;
	}
    }

    List items;
    MediaItemAdapter adapter;
    DbManager dbHelper;
    ContentValues values = new ContentValues();

    public void mediaStart(View view) {
	Intent intent = new Intent(this, MediaStart.class);
	this.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	// Positions index items, so items must hold the same rows, in the same order, that the adapter
	// shows.
	Map map = (Map) items.get(position);
	Log.v("LM2", "map===" + (String) map.get("id"));
	application.setCategoryId((String) map.get("id"));
	tabGroup.startTabActivity(LoadMediaActivity.class, true);
    }

}
