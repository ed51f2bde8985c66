/*
 * Starts a video download when its button is tapped. It adds the concatenated ids to the
 * application's downloading list, which MediaDownloadHandler clears when the download ends or
 * fails. It then swaps the button for the downloading label, progress bar and size text. Finally
 * it passes the URL, the examapp/zips folder and a zip name to the activity's runInThread along
 * with the handler.
 */
package com.valrora.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrora.Application.ExamApplication;
import com.valrora.util.ExamUtils;

class MediaDownloadClickListener implements View.OnClickListener {
	private final String projectId;
	private final String subjectId;
	private final String categoryId;
	private final String videoId;
	private final TextView downloadingText;
	private final ProgressBar progressBar;
	private final TextView loadSizeText;
	private final String url;
	private final Handler handler;

	final MediaListAdapter adapter;

	MediaDownloadClickListener(MediaListAdapter adapter, String projectId,
			String subjectId, String categoryId, String videoId,
			TextView downloadingText, ProgressBar progressBar,
			TextView loadSizeText, String url, Handler handler) {
		this.adapter = adapter;
		this.projectId = projectId;
		this.subjectId = subjectId;
		this.categoryId = categoryId;
		this.videoId = videoId;
		this.downloadingText = downloadingText;
		this.progressBar = progressBar;
		this.loadSizeText = loadSizeText;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.downloadingList = adapter.activity.app.getDownloadingList();
		adapter.activity.downloadingList.add(projectId + subjectId + categoryId + videoId);
		adapter.activity.app.setDownloadingList(adapter.activity.downloadingList);
		v.setVisibility(View.GONE);
		downloadingText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadSizeText.setVisibility(View.VISIBLE);
		ExamApplication app = (ExamApplication) adapter.activity.getApplication();
		// These locals shadow the fields of the same names. The list key above uses the ids
		// captured when the row was bound, while the zip name uses the ids the application holds
		// at tap time: 1, 12, 3 and video 9 give 1_12_3_9.zip.
		String projectId = app.getProjectId();
		String subjectId = app.getSubjectId();
		String categoryId = app.getCategoryId();
		String path = ExamUtils.getSavePath() + "examapp" + "/" + "zips";
		String fileName = projectId + "_" + subjectId + "_" + categoryId + "_"
				+ videoId + ".zip";
		adapter.activity.runInThread(url, path, fileName, handler);
	}
}
