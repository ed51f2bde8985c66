/*
 * Starts a handout download when its button is tapped. It first adds a key built from the four ids
 * to the application's downloading list, which OnlineBookGridAdapter checks so the tile still
 * shows as in progress when views are rebuilt. It then swaps the button and size label for the
 * progress bar and percentage text. Finally it hands the URL, the venci/zips folder and a zip name
 * to the activity's runInThread, together with the handler given at construction.
 */
package com.valrora.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.util.ExamUtils;

class BookDownloadClickListener implements View.OnClickListener {
	final OnlineBookGridAdapter owner;
	private final String projectId;
	private final String subjectId;
	private final String categoryId;
	private final String handoutId;
	private final TextView sizeText;
	private final ProgressBar progressBar;
	private final TextView progressText;
	private final String url;
	private final Handler handler;

	BookDownloadClickListener(OnlineBookGridAdapter owner, String projectId,
			String subjectId, String categoryId, String handoutId,
			TextView sizeText, ProgressBar progressBar, TextView progressText,
			String url, Handler handler) {
		this.owner = owner;
		this.projectId = projectId;
		this.subjectId = subjectId;
		this.categoryId = categoryId;
		this.handoutId = handoutId;
		this.sizeText = sizeText;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.url = url;
		this.handler = handler;
	}

	public void onClick(View v) {
		Log.v("LM2", ".." + "imageButton==");
		owner.activity.downloadingList = owner.activity.app.getDownloadingList();
		// The key is the plain concatenation of the ids with no separator. BookDownloadHandler
		// removes the same string and the adapter looks it up, so all three must build it the same
		// way.
		owner.activity.downloadingList.add(projectId + subjectId + categoryId +handoutId);
		owner.activity.app.setDownloadingList(owner.activity.downloadingList);
		
		v.setVisibility(View.GONE);
		sizeText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		ExamApplication app = (ExamApplication) owner.activity.getApplication();
		String pid = app.getProjectId();
		String sid = app.getSubjectId();
		// The zip name uses the ids the application holds at tap time, joined by underscores. For
		// example, project 1, subject 12, category 3 and handout 7 give 1_12_3_7.zip. The list key
		// above uses the ids captured when the tile was bound.
		String cid = app.getCategoryId();
		String sdPath = ExamUtils.getSavePath()+"venci/zips";
		owner.activity.runInThread(url, sdPath, 
				pid+"_"+sid+"_"+cid+"_"+handoutId+".zip", handler);
		Log.v("menu", "..projectId==" + pid + "...." + sid + ".." + cid);
	}
}
