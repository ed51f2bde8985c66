/*
 * Offers three fixed wrong-question groups (chapter exercises, past-exam bank, mock exams). A tap
 * loads that group's error records for the current project and subject, puts them on the shared
 * application object and opens WrongQuestions.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;

import java.util.List;

public class ShowWrongQuestion extends Activity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private DbManager dbHelper;
    private ExamApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.show_wrong_questiones);
	listView = (ListView) findViewById(R.id.ti_list);
	dbHelper = new DbManager(this);
	application = (ExamApplication) getApplication();
	// The order here sets the type id: position 0 maps to type_id 1, 1 to 2, and 2 to 3.
	String[] strs = new String[] { "章节练习", "真题题库", "模拟试题" };

	ArrayAdapter adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_expandable_list_item_1, strs);

	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	Intent intent = new Intent(this, WrongQuestions.class);
	// Only questions with error_count above 2 are listed, so a question answered wrong twice does
	// not appear yet.
	List wrongQuestions = dbHelper.query("ErrorQuestionTable",
		"project_id=? and subject_id=? and type_id=? and error_count>?",
		new String[] { application.getProjectId(),
			application.getSubjectId(), position + 1 + "", "2" },
		null);
	Log.v("sql", "onItemClick查找相对应的错题===" + wrongQuestions);
	// The list is stored before startActivity, so it is already in place when WrongQuestions is
	// created.
	application.setWrongBookList(wrongQuestions);
	this.startActivity(intent);
    }

    @Override
    protected void onResume() {
	Log.v("LM", "onResume");
	super.onResume();
	Log.v("LM", "onResume");
	ExamApplication app = (ExamApplication) getApplication();
	getWindow().setBackgroundDrawableResource(app.getBackgroundRes());
    };

}
