/*
 * Downloads one file to savePath under fileName, leaving progress reporting to ExamUtils and the
 * given Handler. Any exception is reported to that Handler as a bare message with what set to 3.
 */
package com.valrora.activity;

import android.os.Handler;
import android.os.Message;

import com.valrora.util.ExamUtils;

class DownloadRunnable implements Runnable {

	final LoadBookActivity activity;

	private final String url;
	private final String savePath;
	private final String fileName;
	private final Handler handler;

	DownloadRunnable(LoadBookActivity activity, final String url,
			final String savePath, final String fileName, Handler handler) {
		this.activity = activity;
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
		this.handler = handler;

	}

	@Override
	public void run() {

		try {
			ExamUtils.downloadFileWithProgress(url, savePath, fileName, handler);

		} catch (Exception e) {
			// The message carries only the code and no exception details.
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

}
