/*
 * Home grid of the exam app: it loads the current project's subject into the shared
 * ExamApplication state, shows nine feature tiles and sends each tap to another activity. onCreate
 * first builds a JSON report of stored wrong answers when hasPendingReport is set, clears those
 * answers in AnswerResultsTable and starts the upload on a background thread. It then reads the
 * intent's raw flags value as a project id and from it sets the topic name, project id, subject
 * list and subject id. onItemClick chooses the target by the tapped tile's drawable id. onResume
 * reads the topic name again, so a subject picked in KumuSwicher shows in the title.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridViewActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private GridView gridView;
	private TextView titleView;
	/**
	 * Tile models in display order, each a map with textItem (label) and pictureItem (drawable
	 * id); the adapter and onItemClick both index this same list by position.
	 */
	private ArrayList items;
	/**
	 * Application-wide state shared with the other activities: topic name, project and subject
	 * ids, subject list, VIP level and mode, and the background resource.
	 */
	private ExamApplication app;
	private DbManager dbHelper;
	private String[] errorNos;
	/**
	 * Decides whether onCreate runs the wrong-answer report step before the menu is built.
	 */
	private boolean hasPendingReport;
	
	/**
	 * Takes the tapped View as a click handler and opens KumuSwicher; the subject picked there
	 * reaches the title through onResume when this activity returns.
	 */
	public void kumuSwitcher(View view){
		startActivity(new Intent(this, KumuSwicher.class));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid);
		gridView = (GridView) findViewById(R.id.gv_gridView);
		titleView = (TextView) findViewById(R.id.tv_title);

		dbHelper = new DbManager(GridViewActivity.this);
		app = (ExamApplication) getApplication();

		Intent intent = getIntent();

		// Build a report of stored wrong answers, clear them locally and upload the report
		if (hasPendingReport){
			// Only rows whose error_nos differs from the empty string are fetched, and each is
			// rewritten below with an empty error_nos, so a row is reported once and a later pass
			// skips it.
			List errors = dbHelper.query("AnswerResultsTable",
					"error_nos != ?", new String[]{""}, null);
			errorNos = new String[errors.size()];
			if (errors.size() > 0){
				// The md5 saved in the ExamSystem preferences is copied into the report as-is;
				// when the key is absent, the empty-string default is sent.
				String md5 = getSharedPreferences("ExamSystem", Context.MODE_PRIVATE)
					.getString("md5", "");
					
		        // The report holds act set to count, md5, and a report array with one object per
		        // row carrying pid, sid, id, name, points and err; for example, error_nos text
		        // [3,7] becomes err [3,7].
		        reportJson = new JSONObject();
				try {
					reportJson.put("act", "count");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					reportJson.put("md5", md5);
					JSONArray jsonReport = new JSONArray();
					for (int i=0; i<errors.size(); i++){
						Map item = (Map) errors.get(i);
						JSONObject reportItem = new JSONObject();
						reportItem.put("pid", item.get("project_id"));
						reportItem.put("sid", item.get("subject_id"));
						reportItem.put("id", item.get("exam_id"));
						reportItem.put("name", item.get("ques_name"));
						reportItem.put("points", item.get("score"));
						// error_nos must hold JSON array text. Anything else throws JSONException,
						// which ends the loop at that row: earlier rows are already cleared in the
						// table, later rows are untouched, and reportJson gets no report key, yet
						// the upload thread still starts.
						JSONArray errArray = new JSONArray((String) item.get("error_nos"));
						reportItem.put("err", errArray);

						jsonReport.put(reportItem);
						
						// Every column is written back from the fetched row with only error_nos
						// emptied, so score, total and correct rate are kept while the
						// wrong-answer list is dropped.
						ContentValues v = new ContentValues();
						v.put("project_id", (String) item.get("project_id"));
						v.put("subject_id", (String) item.get("subject_id"));
						v.put("type_id", (String) item.get("type_id"));
						v.put("exam_id", (String) item.get("exam_id"));
						v.put("total", (String) item.get("total"));
						v.put("score", (String) item.get("score"));
						v.put("error_nos", "");
						v.put("ques_name", (String) item.get("ques_name"));
						v.put("correct_rate", (String) item.get("correct_rate"));
						
						// The row is matched by its id column; the returned value is only logged.
						int updateId = (int) dbHelper
								.update("AnswerResultsTable", v,
										"id = ?", new String[]{(String) item.get("id")});
						Log.v("LM2", "........更新答题结果updateId==" + updateId);
					}
					reportJson.put("report", jsonReport);
					
					Log.v("LM2", "........答题结果json==" + reportJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The activity is passed to the runnable. reportJson is complete before start, and
				// Thread.start makes those writes visible to the new thread.
				new Thread(new ReportUploadRunnable(this)).start();
			}
		}

		// The intent's flag bits are read as a plain project id. Every branch below runs the same
		// steps, so flag 3 queries SubjectTable for project_id "3", and any value outside 1 to 6,
		// such as 0, takes the else branch and does the same.
		int flag = intent.getFlags();
		Log.v("menu", "flag===" + flag);
		if (flag == 1) {
			List list = dbHelper.query("SubjectTable", "project_id=? ",
					new String[] { flag + "" }, null);
			Log.v("LM", "张三list===" + list);
			// With no matching rows nothing is set here, and the title keeps its layout text until
			// onResume overwrites it with the application's topic name.
			if (list.size() != 0) {
				// The project's first subject row becomes the current topic, and the whole list is
				// kept for KumuSwicher.
				Map map = (Map) list.get(0);
				String queryName = (String) map.get("subject_name");
				app.setTopicName(queryName);
				Log.v("LM", "queryName===" + queryName);
				titleView.setText(app.getTopicName());
				app.setProjectId(flag + "");
				app.setSubjectList(list);
				// subject_id is looked up again by name through the title text; when several rows
				// share that name, the loop leaves the last row's id set.
				List list2 = dbHelper.query("SubjectTable",
						"subject_name=?",
						new String[] { titleView.getText().toString() }, null);
				for (int i = 0; i < list2.size(); i++) {
					Map map2 = (Map) list2.get(i);
					String queryid = (String) map2.get("subject_id");
					Log.v("LM", "queryid===" + queryid);
					app.setSubjectId(queryid);
				}
			}
		}
		else if (flag == 2){
			List list = dbHelper.query("SubjectTable", "project_id=? ",
					new String[] { flag + "" }, null);
			Log.v("LM", "张三list===" + list);
			if (list.size() != 0) {
				Map map = (Map) list.get(0);
				String queryName = (String) map.get("subject_name");
				Log.v("LM", "queryName===" + queryName);
				app.setTopicName(queryName);
				Log.v("LM", "queryName===" + queryName);
				titleView.setText(app.getTopicName());
				app.setProjectId(flag + "");
				app.setSubjectList(list);
				List list2 = dbHelper.query("SubjectTable",
						"subject_name=?",
						new String[] { titleView.getText().toString() }, null);
				for (int i = 0; i < list2.size(); i++) {
					Map map2 = (Map) list2.get(i);
					String queryid = (String) map2.get("subject_id");
					Log.v("LM", "queryid===" + queryid);
					app.setSubjectId(queryid);
				}
			}
		}
		else if (flag == 3) {
			List list = dbHelper.query("SubjectTable", "project_id=? ",
					new String[] { flag + "" }, null);
			Log.v("LM", "张三list.size()===" + list.size());
			if (list.size() != 0) {
				Map map = (Map) list.get(0);
				String queryName = (String) map.get("subject_name");
				Log.v("LM", "queryName===" + queryName);
				app.setTopicName(queryName);
				Log.v("LM", "queryName===" + queryName);
				titleView.setText(app.getTopicName());
				app.setProjectId(flag + "");
				app.setSubjectList(list);
				List list2 = dbHelper.query("SubjectTable",
						"subject_name=?",
						new String[] { titleView.getText().toString() }, null);
				for (int i = 0; i < list2.size(); i++) {
					Map map2 = (Map) list2.get(i);
					String queryid = (String) map2.get("subject_id");
					Log.v("LM", "queryid===" + queryid);
					app.setSubjectId(queryid);
				}
			}
		}
		else if (flag == 4) {
			List list = dbHelper.query("SubjectTable", "project_id=? ",
					new String[] { flag + "" }, null);
			Log.v("LM", "张三list===" + list);
			if (list.size() != 0) {
				Map map = (Map) list.get(0);
				String queryName = (String) map.get("subject_name");
				Log.v("LM", "queryName===" + queryName);
				app.setTopicName(queryName);
				Log.v("LM", "queryName===" + queryName);
				titleView.setText(app.getTopicName());
				app.setProjectId(flag + "");
				app.setSubjectList(list);
				List list2 = dbHelper.query("SubjectTable",
						"subject_name=?",
						new String[] { titleView.getText().toString() }, null);
				for (int i = 0; i < list2.size(); i++) {
					Map map2 = (Map) list2.get(i);
					String queryid = (String) map2.get("subject_id");
					Log.v("LM", "queryid===" + queryid);
					app.setSubjectId(queryid);
				}
			}
		}
		else if (flag == 5) {
			List list = dbHelper.query("SubjectTable", "project_id=? ",
					new String[] { flag + "" }, null);
			Log.v("LM", "张三list===" + list);
			if (list.size() != 0) {
				Map map = (Map) list.get(0);
				String queryName = (String) map.get("subject_name");
				Log.v("LM", "queryName===" + queryName);
				app.setTopicName(queryName);
				Log.v("LM", "queryName===" + queryName);
				titleView.setText(app.getTopicName());
				app.setProjectId(flag + "");
				app.setSubjectList(list);
				List list2 = dbHelper.query("SubjectTable",
						"subject_name=?",
						new String[] { titleView.getText().toString() }, null);
				for (int i = 0; i < list2.size(); i++) {
					Map map2 = (Map) list2.get(i);
					String queryid = (String) map2.get("subject_id");
					Log.v("LM", "queryid===" + queryid);
					app.setSubjectId(queryid);
				}
			}
		}
		else if (flag == 6) {
			List list = dbHelper.query("SubjectTable", "project_id=? ",
					new String[] { flag + "" }, null);
			Log.v("LM", "张三list===" + list);
			if (list.size() != 0) {
				Map map = (Map) list.get(0);
				String queryName = (String) map.get("subject_name");
				Log.v("LM", "queryName===" + queryName);
				app.setTopicName(queryName);
				Log.v("LM", "queryName===" + queryName);
				titleView.setText(app.getTopicName());
				app.setProjectId(flag + "");
				app.setSubjectList(list);
				List list2 = dbHelper.query("SubjectTable",
						"subject_name=?",
						new String[] { titleView.getText().toString() }, null);
				for (int i = 0; i < list2.size(); i++) {
					Map map2 = (Map) list2.get(i);
					String queryid = (String) map2.get("subject_id");
					Log.v("LM", "queryid===" + queryid);
					app.setSubjectId(queryid);
				}
			}
		}
		else {
			// Same steps for any flag value outside 1 to 6.
			List list = dbHelper.query("SubjectTable", "project_id=? ",
					new String[] { flag + "" }, null);
			Log.v("LM", "张三list===" + list);
			if (list.size() != 0) {
				Map map = (Map) list.get(0);
				String queryName = (String) map.get("subject_name");
				Log.v("LM", "queryName===" + queryName);
				app.setTopicName(queryName);
				Log.v("LM", "queryName===" + queryName);
				titleView.setText(app.getTopicName());
				app.setProjectId(flag + "");
				app.setSubjectList(list);
				List list2 = dbHelper.query("SubjectTable",
						"subject_name=?",
						new String[] { titleView.getText().toString() }, null);
				for (int i = 0; i < list2.size(); i++) {
					Map map2 = (Map) list2.get(i);
					String queryid = (String) map2.get("subject_id");
					Log.v("LM", "queryid===" + queryid);
					app.setSubjectId(queryid);
				}
			}
		}

		// Nine tiles; the order in which they are added is their order in the grid.
		items = new ArrayList();
		
		HashMap map = new HashMap();
		map.put("textItem", "章节练习");
		map.put("pictureItem", R.drawable.lianxi);
		items.add(map);

		HashMap map2 = new HashMap();
		map2.put("textItem", "真题题库");
		map2.put("pictureItem", R.drawable.zhentiku);
		items.add(map2);
		
		HashMap map3 = new HashMap();
		map3.put("textItem", "模拟考试");
		map3.put("pictureItem", R.drawable.monikaoshi);
		items.add(map3);
		
		HashMap map4 = new HashMap();
		map4.put("textItem", "VIP题库");
		map4.put("pictureItem", R.drawable.vip);
		items.add(map4);

		HashMap map5 = new HashMap();
		map5.put("textItem", "已下载资料");
		map5.put("pictureItem", R.drawable.book);
		items.add(map5);

		HashMap map6 = new HashMap();
		map6.put("textItem", "设置");
		map6.put("pictureItem", R.drawable.shezhi);
		items.add(map6);
		
		HashMap map7 = new HashMap();
		map7.put("textItem", "错题库");
		map7.put("pictureItem", R.drawable.cuotiku);
		items.add(map7);

		HashMap map8 = new HashMap();
		map8.put("textItem", "资料下载");
		map8.put("pictureItem", R.drawable.xiazaiziliao);
		items.add(map8);
		
		HashMap map9 = new HashMap();
		map9.put("textItem", "版权信息");
		map9.put("pictureItem", R.drawable.banquanxinxi);
		items.add(map9);

		// SimpleAdapter pairs the two arrays by index: pictureItem goes to tv_grid_pic_item and
		// textItem to tv_grid_item.
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.grid_item, new String[] { "pictureItem", "textItem" },
				new int[] { R.id.tv_grid_pic_item, R.id.tv_grid_item });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The tile is chosen by its drawable id rather than its position, so reordering items
		// keeps each tap's target, while two tiles sharing a drawable would act alike.
		Map<String, Object> map = (HashMap) items.get(position);
		int drawableId = (Integer) map.get("pictureItem");
		switch (drawableId) {
		case R.drawable.lianxi:
			Intent itemIntent = new Intent(GridViewActivity.this,
					MoniExamActivity.class);
			// setFlags replaces all of the intent's flag bits with this small number instead of
			// adding to them; MoniExamActivity gets flag extra 1 and flag bits 2.
			itemIntent.putExtra("flag", 1);
			itemIntent.setFlags(2);
			startActivity(itemIntent);
			break;
		case R.drawable.zhentiku:
			Intent itemIntent2 = new Intent(GridViewActivity.this,
					MoniExamActivity.class);
			itemIntent2.putExtra("flag", 2);
			itemIntent2.setFlags(3);
			startActivity(itemIntent2);
			break;
		case R.drawable.monikaoshi:
			Intent itemIntent3 = new Intent(GridViewActivity.this,
					MoniExamActivity.class);
			// The mock exam tile sends only flag bits 1, without the flag extra that the two tiles
			// above add.
			itemIntent3.setFlags(1);
			startActivity(itemIntent3);
			break;
		case R.drawable.vip:
			// The VIP tile needs both a network and a non-zero VIP level; each failure only shows
			// a toast and opens nothing.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "网络异常，请查看网络！", Toast.LENGTH_SHORT).show();
			} else if (app.getVipLevel() == 0) {
				Toast.makeText(this, "非VIP用户不可用，请注册为VIP用户！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The VIP tile opens SubjectActivity and the download tile its tab group; vipMode
				// (1 here, 0 for downloads) tells the exam lists apart.
				app.setVipMode(1);
				Intent itemIntent4 = new Intent(GridViewActivity.this,
						SubjectActivity.class);
				itemIntent4.setFlags(4);
				startActivity(itemIntent4);
			}
			break;
		// Downloaded material opens with no network check and no change to vipMode.
		case R.drawable.book:
			Intent itemIntent5 = new Intent(GridViewActivity.this,
					TabActivityGroupOne.class);
			startActivity(itemIntent5);
			break;
		case R.drawable.shezhi:
			Intent itemIntent6 = new Intent(GridViewActivity.this,
					SettingActivity.class);
			startActivity(itemIntent6);
			break;
		case R.drawable.cuotiku:
			Intent itemIntent7 = new Intent(GridViewActivity.this,
					ShowWrongQuestion.class);
			startActivity(itemIntent7);
			break;
		case R.drawable.xiazaiziliao:
			// Downloading needs a network. setVipMode runs before startActivity so the new screen
			// can read the mode when it is created.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, "网络异常，请查看网络！", Toast.LENGTH_SHORT).show();
			} else {
				app.setVipMode(0);
				Intent itemIntent9 = new Intent(GridViewActivity.this,
						TabActivityGroupTwo.class);
				itemIntent9.setFlags(4);
				startActivity(itemIntent9);
			}
			break;
		case R.drawable.banquanxinxi:
			Intent itemIntent8 = new Intent(GridViewActivity.this,
					AppNews.class);
			startActivity(itemIntent8);
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// Runs on every return, so a topic chosen in KumuSwicher replaces the title set in
		// onCreate.
		titleView.setText(app.getTopicName());
		// This local shadows the field but refers to the same application object.
		ExamApplication app = (ExamApplication) getApplication();
		// getBackgroundRes() is used as a drawable resource id for the window background.
		getWindow().setBackgroundDrawableResource(
				app.getBackgroundRes());
		Log.v("LM", "gridView==onResume==" + app.getBackgroundRes());
	}

	/**
	 * Package-private, so classes in com.valrora.activity can read the report built in onCreate;
	 * it stays null when no report was built.
	 */
	JSONObject reportJson;

	public void zhuYe(View view) {
		Intent itemIntent5 = new Intent(GridViewActivity.this,
				MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainActivity in the
		// task, so MainActivity ends up on top; it gets the exit extra, and finish removes this
		// screen as well.
		itemIntent5.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itemIntent5.putExtra("exit", true);
		startActivity(itemIntent5);
		finish();
	}
}
