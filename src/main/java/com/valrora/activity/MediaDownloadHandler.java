/*
 * Receives one video download's messages on the UI thread: what 1 shows a percentage from arg1,
 * what 2 carries the zip path in obj and installs the video, and what 3 reports failure.
 * Installing unpacks the zip under examapp/project/subject/category/video and decrypts that
 * folder's test.xml with ExamUtils.decryptDes. It takes the media file name from the first parsed
 * entry and writes the full path to VideoTable. Whether that row is inserted or updated follows
 * the activity's isUpdate value when the handler was built.
 */
package com.valrora.activity;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrora.db.DbManager;
import com.valrora.util.ExamUtils;

import java.util.HashMap;
import java.util.List;

class MediaDownloadHandler extends Handler {
	private final ProgressBar progressBar;
	private final TextView sizeText;
	private final String videoName;
	private final String projectId;
	private final String subjectId;
	private final String categoryId;
	private final String videoId;
	private final TextView downloadingText;
	private final String version;
	private final boolean update;

	final MediaListAdapter adapter;

	MediaDownloadHandler(MediaListAdapter adapter, ProgressBar progressBar,
			TextView sizeText, String videoName, String projectId,
			String subjectId, String categoryId, String videoId,
			TextView downloadingText, String version) {
		super();
		this.adapter = adapter;
		this.progressBar = progressBar;
		this.sizeText = sizeText;
		this.videoName = videoName;
		this.projectId = projectId;
		this.subjectId = subjectId;
		this.categoryId = categoryId;
		this.videoId = videoId;
		this.downloadingText = downloadingText;
		this.version = version;
		// Captured once here, so later changes to the activity flag do not affect this download.
		this.update = adapter.activity.isUpdate;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			int progress = msg.arg1;
			progressBar.setProgress(progress);
			sizeText.setText(progress + "%");
			Log.v("MediaDebug", videoName + " 正在下载, 进度。。。。x==" + progress);
		} else if (msg.what == 2) {
			// Completion and failure both remove the same key MediaDownloadClickListener added, so
			// a rebuilt row no longer shows as downloading.
			adapter.activity.downloadingList
					.remove(projectId + subjectId + categoryId + videoId);
			adapter.activity.app.setDownloadingList(adapter.activity.downloadingList);
			downloadingText.setVisibility(View.GONE);
			String zipFile = (String) msg.obj;
			try {
				ExamUtils.unzipArchive(zipFile,
						ExamUtils.getSavePath() + "examapp" + "/" + projectId + "/"
								+ subjectId + "/" + categoryId + "/" + videoId);
				String xmlInfo = ExamUtils.readFileToString(ExamUtils
						.getSavePath()
						+ "examapp"
						+ "/"
						+ projectId
						+ "/"
						+ subjectId
						+ "/" + categoryId + "/" + videoId + "/test.xml");
				xmlInfo = ExamUtils.decryptDes(xmlInfo, "CHANGEME");
				Log.v("LM2", "视频下载后解密＝＝" + xmlInfo);

				List medias = ExamUtils.parseMediaXml(xmlInfo);
				// Only the first parsed entry is used. Its mediaName is appended to the unpacked
				// folder, e.g. .../examapp/1/12/3/9/ followed by that name.
				HashMap mediaMap = (HashMap) medias.get(0);
				String videoUrl = ExamUtils.getSavePath() + "examapp" + "/"
						+ projectId + "/" + subjectId + "/" + categoryId + "/"
						+ videoId + "/" + (String) mediaMap.get("mediaName");
				Log.v("LM2", "下载后解密得到的url＝＝" + videoUrl);
				DbManager dbHelper = new DbManager(adapter.activity);
				ContentValues map = new ContentValues();
				map.put("video_id", videoId);
				map.put("video_name", videoName);
				map.put("video_ver", version);
				map.put("video_url", videoUrl);
				map.put("videoCategory_id", categoryId);
				map.put("subject_id", subjectId);
				map.put("project_id", projectId);
				if (!update) {
					long id = dbHelper.insert("VideoTable", map);
					Log.v("LM2", "VideoTable插入==" + id + "...categoryId="
							+ categoryId + "...subjectId=" + subjectId
							+ "...projectId=" + projectId + "...ver=" + version);
				} else {
					// Updates every VideoTable row whose video_id equals this id; project, subject
					// and category are not part of the match.
					int count = (int) dbHelper.update("VideoTable", map,
							"video_id = ?", new String[] { videoId });
					Log.v("LM2", "VideoTable更新==" + count);
				}
			} catch (Exception e) {
				// Failures are only printed. The downloading label is already hidden, and the
				// progress bar and size text stay as they were.
				e.printStackTrace();
			}
			Log.v("LM", "upZipFile==" + zipFile + ".....zipFile=="
					+ zipFile);
		} else if (msg.what == 3) {
			Log.i("MediaDebug", "下载出错了");
			adapter.activity.downloadingList
					.remove(projectId + subjectId + categoryId + videoId);
			adapter.activity.app.setDownloadingList(adapter.activity.downloadingList);
			downloadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			sizeText.setVisibility(View.GONE);
		}
	}
}
