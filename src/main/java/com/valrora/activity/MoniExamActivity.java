/*
 * Lists the exam papers of one kind for the current project and subject and opens the chosen one.
 * The launching intent sets the kind through its flag extra (1 chapter exercises, 2 past-exam
 * bank, anything else mock exams) and the answering screen through its intent flags. A tap reads
 * the paper's file, decrypts it with DES and parses the XML into a question list. That list and a
 * counter go on the shared application object, and then the answering activity starts.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.Application.ValueHolder;
import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MoniExamActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView examList;
    MoniExamAdapter adapter;
    DbManager dbHelper;
    private List examRows;// 考试列表
    private TextView titleView;// 标题
    private RelativeLayout rootLayout;
    int examType;// 考试的类型
    private List paperList;// 试题的list
    private Map currentExam;// 当前选中的试卷
    private String examUrl;// 要读取试题的路径
    private Intent intent;
    private int flags;
    ExamApplication application;

    // 章节练习，真题题库，模拟试题

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.moni_exam);
	application = (ExamApplication) this.getApplication();
	// Each creation resets the shared counter; onItemClick later sets it to the last question
	// index of the chosen paper.
	application.setCounter(new ValueHolder());
	examList = (ListView) findViewById(R.id.moni_listview);
	titleView = (TextView) findViewById(R.id.tv_title);
	rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
	dbHelper = new DbManager(this);
	intent = this.getIntent();
	// The launch flags are reused as a mode switch: onItemClick forwards them and picks
	// AnswerQuestion2 when they equal 2.
	flags = intent.getFlags();

	// A missing flag extra defaults to 0 and so selects mock exams.
	examType = intent.getIntExtra("flag", 0);
	if (examType == 1) {
	    titleView.setText("章节练习");
	    examRows = dbHelper.query("ChapterExercisesTable",
		    "project_id=? and subject_id=? ", new String[] {
			    application.getProjectId(),
			    application.getSubjectId() },
		    "ChapterExercises_id");
	} else if (examType == 2) {
	    titleView.setText("真题题库");
	    examRows = dbHelper.query("ZhentiExamTable",
		    "project_id=? and subject_id=? ", new String[] {
			    application.getProjectId(),
			    application.getSubjectId() }, "ZhentiExam_id");
	} else {
	    examRows = dbHelper.query("MockExamTable",
		    "project_id=? and subject_id=? ", new String[] {
			    application.getProjectId(),
			    application.getSubjectId() }, "MockExam_id");
	}

	adapter = new MoniExamAdapter(this, this);
	examList.setAdapter(adapter);
	examList.setOnItemClickListener(this);
	adapter.setItems(examRows);
	Log.v("menu", "查询的章节练习结果＝＝" + examRows + application.getProjectId()
		+ "...." + application.getSubjectId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	// examType picks the column prefix, so the name and url keys must match the table queried in
	// onCreate for the same type.
	currentExam = (Map) examRows.get(position);

	String bookName = null;
	if (examType == 1) {
	    examUrl = (String) currentExam.get("ChapterExercises_url");
	    bookName = (String) currentExam.get("ChapterExercises_name");
	} else if (examType == 2) {

	    bookName = (String) currentExam.get("ZhentiExam_name");
	    examUrl = (String) currentExam.get("ZhentiExam_url");
	} else {

	    bookName = (String) currentExam.get("MockExam_name");
	    examUrl = (String) currentExam.get("MockExam_url");
	}
	application.setBookName(bookName);
	try {
	    String cipherText = ExamUtils.readFileToString(examUrl);

	    // The file holds DES-encrypted text; only the decrypted XML can be parsed into questions.
	    String examXml = ExamUtils.decryptDes(cipherText, "CHANGEME");
	    paperList = ExamUtils.parseExamXml(examXml, dbHelper);
	    ValueHolder valueHolder = application.getCounter();
	    application.setQuestionList(paperList);
	     // The counter holds the last valid index, not the count: a 20-question paper stores 19,
	     // and an empty paper stores -1.
	     valueHolder.setValue(paperList.size() - 1);
	    Log.v("menu", "....list。。。。。。" + paperList);
	    for (int i = 0; i < paperList.size(); i++) {
		Map map = (Map) paperList.get(i);
		Log.v("menu", i + "一道题===" + map + "！！！！");
	    }
	    Log.v("menu", "点击的i试题list===" + paperList + "....list.size()=="
		    + paperList.size());
	    TextView textView_MoNiName = (TextView) view
		    .findViewById(R.id.tv_moni_name_item);
	    // Any launch flags other than exactly 2, including 0, lead to AnswerAndShowScore.
	    if (flags == 2) {
		Intent intent = new Intent(this, AnswerQuestion2.class);
		intent.setFlags(flags);
		this.startActivity(intent);
		Log.v("LM3", "isShow....." + flags);
	    } else {
		Intent intent = new Intent(this, AnswerAndShowScore.class);
		intent.setFlags(flags);
		this.startActivity(intent);
		Log.v("LM3", "isShow....." + flags);
	    }
	} catch (Exception e) {
	    // A failure in reading, decrypting or parsing is only printed, so the user stays on this
	    // list with no message and no new screen.
	    e.printStackTrace();
	}

    }

    @Override
    protected void onResume() {
	Log.v("LM", "onResume");
	super.onResume();
	Log.v("LM", "onResume");
	ExamApplication app = (ExamApplication) getApplication();
	// The background is reapplied on every resume so that a skin changed elsewhere shows when the
	// user returns.
	getWindow().setBackgroundDrawableResource(app.getBackgroundRes());
    };
}
