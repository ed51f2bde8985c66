/*
 * Starts an exam download when its button is tapped. It shows the progress bar and status text,
 * then builds a DownloadTask from the URL, the venci/zips folder under the save path, the project,
 * subject and category ids the application holds at tap time, and this item's id. The task runs on
 * a new thread that reports through the given handler.
 */
package com.valrora.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.util.ExamUtils;

class ExamDownloadClickListener implements View.OnClickListener 
{
	final MoniListAdapter adapter;
	private final Handler handler;
	private final String url;
	private final int size;
	private final String id;
	private final ProgressBar progressBar;
	private final TextView statusView;
	private final Button button;
	
	ExamDownloadClickListener(MoniListAdapter adapter, ProgressBar progressBar,TextView statusView,Button button,String url,int size,String id,Handler handler)
	{
		this.adapter = adapter;
		this.progressBar = progressBar;this.statusView = statusView;this.button = button;
		
		this.url = url;this.size = size;this.id = id;this.handler = handler;
	}
	
	@Override
	public void onClick(View v) 
	{
		progressBar.setVisibility(View.VISIBLE);
		statusView.setVisibility(View.VISIBLE);
		
		//得到当前下载内容存放目录
		ExamApplication app = (ExamApplication) adapter.activity.getApplication();
		String project_id = app.getProjectId();//得到该科目的专业id
		String subject_id = app.getSubjectId();//得到该专业的科目id
		String category_id = app.getCategoryId();//得到分类id
		
		String dir = ExamUtils.getSavePath()+"venci/zips";
		try {
			DownloadTask task = new DownloadTask(this,url,dir,project_id,subject_id,category_id,id,handler);
			new Thread(task).start();
			// The button is hidden only after the thread starts. If building or starting the task
			// throws, the progress views stay visible and the button stays usable.
			button.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.v("LM2", "url==="+url+";;;;size==="+size);
	}
}
