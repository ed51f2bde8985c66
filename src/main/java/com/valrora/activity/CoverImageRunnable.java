/*
 * Downloads one handout cover to local storage and shows it in an ImageView. The download runs on
 * whichever thread calls run(), and only the setImageBitmap call is posted to the view's thread.
 */
package com.valrora.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valrora.util.ExamUtils;

class CoverImageRunnable implements Runnable {

	final OnlineBookGridAdapter adapter;

	private final String url;
	private final ImageView imageView;
	private final String project_id;
	private final String subject_id;
	private final String categoryId;
	private final String handoutId;

	CoverImageRunnable(OnlineBookGridAdapter adapter, final String url,
			final String project_id, final String subjectId,
			final String categoryId, final String handoutId,
			final ImageView imageView) {
		this.adapter = adapter;
		this.url = url;
		this.project_id = project_id;
		this.subject_id = subjectId;
		this.categoryId = categoryId;
		this.handoutId = handoutId;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		try {
			// The file goes under getSavePath() in examapp/project/subject/category/handout and is
			// named by the handout id plus .jpg, so handout 7 in category 3 ends in .../3/7/7.jpg.
			final Bitmap bitmap = ExamUtils.downloadImage(this.url, adapter.activity,
					ExamUtils.getSavePath() + "examapp" + "/" + this.project_id
							+ "/" + this.subject_id + "/" + this.categoryId
							+ "/" + this.handoutId, this.handoutId + ".jpg");

			// views may only be touched on the UI thread
			this.imageView.post(new Runnable() {
				public void run() {
					imageView.setImageBitmap(bitmap);
				}
			});
		} catch (Exception e) {
			// A failed download is only logged and nothing is posted, so the view keeps its
			// previous image.
			e.printStackTrace();
		}
	}

}
