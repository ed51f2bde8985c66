/*
 * Downloads one video's preview image on a worker thread and shows it in a list cell's ImageView.
 * MediaListAdapter.getView starts one of these for each filled cell and passes the ids that form
 * the cache path.
 */
package com.valrora.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valrora.util.ExamUtils;

class ImageLoadTask implements Runnable {
	private final String previewUrl;
	private final String projectId;
	private final String subjectId;
	private final String categoryId;
	private final String videoId;
	private final ImageView imageView;

	final MediaListAdapter adapter;

	ImageLoadTask(MediaListAdapter adapter, String previewUrl,
			String projectId, String subjectId, String categoryId,
			String videoId, ImageView imageView) {
		this.adapter = adapter;
		this.previewUrl = previewUrl;
		this.projectId = projectId;
		this.subjectId = subjectId;
		this.categoryId = categoryId;
		this.videoId = videoId;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		try {
			// The cache folder is the save path plus examapp/project/subject/category/video, and
			// the file is named after the video id with .jpg, so each video keeps its own preview.
			final Bitmap imageBm = ExamUtils.downloadImage(previewUrl, adapter.activity, ExamUtils.getSavePath()
					+ "examapp" + "/" + projectId + "/" + subjectId + "/"
					+ this.categoryId + "/" + videoId, videoId + ".jpg");
			// views may only be touched on the UI thread
			imageView.post(new Runnable() {
				public void run() {
					imageView.setImageBitmap(imageBm);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
