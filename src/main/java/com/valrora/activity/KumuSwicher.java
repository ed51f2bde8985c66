/*
 * Shows the current project's subjects as a single-choice list and writes the user's pick back to
 * the shared application state. Names are copied from app.getSubjectList() into subjectNames in
 * list order, so a tapped position maps directly to a name, and the subject id is then looked up
 * in SubjectTable by that name.
 */
package com.valrora.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;

import java.util.List;
import java.util.Map;

/**
 * Lists the subjects of the current project, taken from the subject list stored by
 * GridViewActivity. Picking one replaces the application's topic name and subject id.
 */
public class KumuSwicher extends ListActivity implements AdapterView.OnItemClickListener {
	
	private ExamApplication app;
	/**
	 * Runs parallel to the application's subject list and is indexed by list position.
	 */
	private String[] subjectNames;
	private DbManager dbHelper;
	private ListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kumu_swicher);

		app = (ExamApplication) getApplication();
		dbHelper = new DbManager(KumuSwicher.this);

		List list = app.getSubjectList();
		Log.v("menu", "科目切换list===" + list);
		// One entry per subject row, so positions match the subject list.
		subjectNames = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			String subjectName = (String) map.get("subject_name");
			subjectNames[i] = subjectName;
		}

		listView = getListView();
		listView.setItemsCanFocus(false);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, subjectNames);
		setListAdapter(arrayAdapter);
		// Single choice mode together with the radio-style row layout shows the tapped row as
		// checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String currentSubjectName = subjectNames[position];
		app.setTopicName(currentSubjectName);
		// Expects at least one row with this name; when several match, the first row's id is used,
		// whereas GridViewActivity keeps the last.
		List subjectList = dbHelper.query("SubjectTable", 
				"subject_name = ?", new String[] { currentSubjectName }, null);
		String currentSubjectId = (String) ((Map) subjectList.get(0)).get("subject_id");
		app.setSubjectId(currentSubjectId);
		Log.v("LM2", "currentSubjectName=" + currentSubjectName);
	}
	
	protected void onResume() {
		Log.v("LM", "onResume");
		super.onResume();
		Log.v("LM", "onResume");
		// The window background is read again on each resume, the same way GridViewActivity does
		// it.
		ExamApplication app = (ExamApplication) getApplication();
		getWindow().setBackgroundDrawableResource(
				app.getBackgroundRes());
	}
	

}
