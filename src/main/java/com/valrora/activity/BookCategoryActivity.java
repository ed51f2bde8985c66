/*
 * Lists handout categories for the project and subject stored in ExamApplication, after dropping
 * every category that has no rows in HandoutTable. Tapping a row stores that category's id in
 * ExamApplication and asks the parent TabActivityGroupOne to open BookActivity, which reads the id
 * back.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;

import java.util.List;
import java.util.Map;

/**
 * listview+baseadapter
 */
public class BookCategoryActivity extends ListActivity implements
		AdapterView.OnItemClickListener {
	private DbManager dbHelper;
	private ExamApplication app;
	String currentCategoryId;
	private ListView listView;
	private TabActivityGroupOne tabGroup;
	private List categoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booklistview);

		listView = this.getListView();
		app = (ExamApplication) getApplication();// 獲取共享的對象
		listView.setOnItemClickListener(this);

		// The cast requires this activity to be hosted inside TabActivityGroupOne; onItemClick
		// uses it to switch screens.
		tabGroup = (TabActivityGroupOne) getParent();

		dbHelper = new DbManager(this);
		Log.v("menu", "讲义类结果＝＝" + app.getProjectId() + app.getSubjectId()
				+ app.getCategoryId());
		categoryList = dbHelper
				.query("HandoutCategoryTable",
						"project_id=? and subject_id=? ", new String[] {
								app.getProjectId(), app.getSubjectId() }, null);

//		移除为空的类
		for (int i = 0; i < categoryList.size(); i++) {
			Map map = (Map) categoryList.get(i);
			String handoutCategoryId = (String) map.get("handoutCategory_id");
			// One extra query per category, matching on category id alone.
			List queryList = dbHelper.query("HandoutTable",
					"handoutCategory_id = ?",
					new String[] { handoutCategoryId }, null);
			Log.v("LM2", "列表是否为空queryList==" + queryList);
			if (queryList.size() == 0 || queryList == null) {
				Log.v("LM2", "删除为空的列表");
				// Removing shifts later rows down one place, so i-- makes the next pass check the
				// same index again. For rows [A, B, C] with A empty: A is removed at i 0, i
				// becomes -1 then 0, and B is checked next.
				categoryList.remove(i);
				i--;
			}
		}

		BookCategoryAdapter adapter = new BookCategoryAdapter(
				BookCategoryActivity.this, this);
		listView.setAdapter(adapter);
		Log.v("LM2", "bookCategroyList==" + categoryList);
		adapter.setItems(categoryList);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Log.v("LM2", "onItemClick...");
		// position indexes the filtered categoryList, which is the same list handed to the
		// adapter, so rows and entries line up.
		Map map = (Map) categoryList.get(position);
		Log.v("LM2", "map===" + map.get("handoutCategory_id"));
		app.setCategoryId((String) map.get("handoutCategory_id"));

		tabGroup.startTabActivity(BookActivity.class, true);
	}
}
