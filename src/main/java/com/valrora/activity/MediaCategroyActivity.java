/*
 * Lists the video categories for the current project and subject, keeping only categories that
 * have at least one row in VideoTable. A tap stores the chosen category id on the shared
 * application object and opens MediaActivity inside the parent tab group. The adapter gets the
 * same filtered list that onItemClick indexes, so list positions line up with categories.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;

import java.util.List;
import java.util.Map;

public class MediaCategroyActivity extends ListActivity implements
	AdapterView.OnItemClickListener {
    private TabActivityGroupOne tabGroup;
    private ListView listView;
    String categoryId;
    private List categories;
    private DbManager dbHelper;
    private ExamApplication application;

    public void mediaStart(View view) {
	Intent intent = new Intent(this, MediaStart.class);
	this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.teach_listview);
	listView = getListView();
	// The activity must be hosted inside TabActivityGroupOne, or this cast fails; tabGroup drives
	// the navigation in onItemClick.
	tabGroup = (TabActivityGroupOne) getParent();
	MediaCategoryAdapter adapter = new MediaCategoryAdapter(this, this);
	dbHelper = new DbManager(this);
	application = (ExamApplication) this.getApplication();
	Log.v("menu", "视频类结果＝＝" + application.getProjectId()
		+ application.getSubjectId() + application.getCategoryId()

	);
	categories = dbHelper.query("VideoCategoryTable",
		"project_id=? and subject_id=? ", new String[] {
			application.getProjectId(), application.getSubjectId() },
		null);
	Log.v("LM2", "bookCategroyList==" + categories);
	// 去掉没有视频的分类
	for (int i = 0; i < categories.size(); i++) {
	    Map map = (Map) categories.get(i);
	    String id = (String) map.get("videoCategory_id");
	    List queryList = dbHelper.query("VideoTable",
		    "videoCategory_id = ?", new String[] { id }, null);
	    Log.v("LM2", "列表是否为空queryList==" + queryList);
	    if (queryList.size() == 0 || queryList == null) {
		Log.v("LM2", "删除为空的列表");
		// Stepping i back after the removal makes the next pass check the element that slid into
		// slot i; without it, every category right after a removed one would be skipped.
		categories.remove(i);
		i--;
	    }
	}
	adapter.setItems(categories);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	application.setCategoryId((String) ((Map) categories.get(position)).get("videoCategory_id"));

	tabGroup.startTabActivity(MediaActivity.class, true);
    }
}
