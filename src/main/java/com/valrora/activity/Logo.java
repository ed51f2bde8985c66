/*
 * Splash screen that readies the project list and then routes the user on. onCreate publishes the
 * application to ExamUtils and gives it an empty question list. Offline it reads the cached
 * projects; online it fetches them through CallbackTask with preTask, ProjectListUpdater and
 * LoadCompleteLogger. navigateNext starts LogoResourceLoader on a worker thread and, after 3 s,
 * posts message 2 or 1 to LogoHandler depending on the remembered-login flag. onResume resets the
 * shared background to gray.
 */
package com.valrora.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.valrora.Application.ExamApplication;
import com.valrora.db.DbManager;
import com.valrora.task.CallbackTask;
import com.valrora.util.ExamUtils;
import com.valrora.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * logo界面
 * 
 */
public class Logo extends Activity {
	private RelativeLayout progressLayout;
	// 本地数据库
	DbManager dbHelper;
	ContentValues projectValues;
	ContentValues subjectValues;
	private ExamApplication app;

	private ArrayList questionList;

	boolean haveNet;
	Intent intent;
	private Intent startintent;

	@Override
	protected void onPause() {
		super.onPause();
		if (startintent != null) {
			stopService(startintent); // 关闭服务实现
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp_pageColor = getSharedPreferences("color",Context.MODE_PRIVATE);
		Editor editor = sp_pageColor.edit();
		// Later screens use getBackgroundRes as their window background in onResume, so this resets it
		// to gray.
		editor.putInt("color_flag",R.color.gray);
		editor.commit();
		
		ExamApplication	mApplication = (ExamApplication) getApplication();
		mApplication.setBackgroundRes(R.color.gray);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		dbHelper = new DbManager(Logo.this);
		app = (ExamApplication) getApplication();
		// 只做全局变量
		ExamUtils.application = app;
		// 加载进度界面
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progressBar);
		// 题目
		questionList = new ArrayList();
		app.setQuestionList(questionList);
		projectValues = new ContentValues();
		subjectValues = new ContentValues();

		haveNet = NetworkUtil.isNetworkAvailable(this); // 检测网络(有或无)
		// Offline, the cached ProjectTable decides the route: rows go on to navigateNext, no rows
		// post message 3 after 3 s. Online, the data is fetched. navigateNext starts the worker
		// thread once the projects are stored.
		if (!haveNet) { // 无网络则加载数据库
			List projectList = dbHelper.query("ProjectTable", null, null, null);
			Log.v("LM3", "logo===" + projectList);
			if (projectList.size() > 0) {
				navigateNext();
			} else {
				Message msg = handler.obtainMessage(3);
				handler.sendMessageDelayed(msg, 3000);
			}
		} else if (haveNet) {
			Log.v("LM2", "有网络 哈哈");
			fetchData();
		}
		Log.v("LM2", "isHaveNet=" + haveNet);
	}

	private Runnable preTask = new LogoPlaceholderTask(this);

	private void startWorker() {
		Thread workerThread = new Thread(new LogoResourceLoader(this));
		workerThread.start();
	}

	Handler handler = new LogoHandler(this);

	/**
	 * 查询数据库
	 * 
	 **/
	public List queryTable(String tableName, String where, String whereArg) {
		// Wraps the single where argument in a one-element array and passes null as the last
		// argument, so it suits where strings with one placeholder.
		return dbHelper.query(tableName, where, new String[] { whereArg },
				null);

	}

	/**
	 * 获取数据
	 */
	public void fetchData() {
		CallbackTask task = new CallbackTask();
		task.runWithCallbacks(preTask, new ProjectListUpdater(this),
				new LoadCompleteLogger(this));
	}

	/*
	 * 跳转界面
	 */
	public void navigateNext() {
		Log.v("LM3", "跳转页面！！！!");
		startWorker();
		
		SharedPreferences sp_pageColor = getSharedPreferences("color",Context.MODE_PRIVATE);
		Editor editor = sp_pageColor.edit();
		// This is only staged. It is committed together with flag 0 in the not-remembered branch;
		// in the remembered branch the editor is never committed, so it is dropped.
		editor.putBoolean("isshow", true);
		
		// cbIschecked is written by LoginOrRegist.login from its remember box. True posts message
		// 2, otherwise message 1, each after a 3 s delay.
		boolean  isLogin =  sp_pageColor.getBoolean("cbIschecked", false);
		if (isLogin) {   //true为登陆过的
			Message msg = handler.obtainMessage(2);
			handler.sendMessageDelayed(msg, 3000);	
		}
		else {//若没有帐号登陆过
			// Read from the stored preferences, not from the uncommitted editor, so this is the
			// last committed isshow, and true when it was never written.
			boolean  isshow =sp_pageColor.getBoolean("isshow", true) ;
			if(isshow){
				editor.putInt("flag", 0);
				editor.commit()	;
			}
			
			Message msg = handler.obtainMessage(1);
			handler.sendMessageDelayed(msg, 3000);

		}

	}

}
