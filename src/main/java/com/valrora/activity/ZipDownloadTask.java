/*
 * Downloads a file from url into sdPath under fileName through ExamUtils, which also receives the
 * handler. Any exception from the download is reported to that handler as a message with what set
 * to 3.
 */
package com.valrora.activity;

import android.os.Handler;
import android.os.Message;

import com.valrora.util.ExamUtils;

class ZipDownloadTask implements Runnable {
	
	final LoadMediaActivity activity;
	private final String url;
	private final String sdPath;
	private final String fileName;
	private final Handler mHandler;

	ZipDownloadTask(LoadMediaActivity activity, String url, String sdPath,
			String fileName, Handler mHandler) {
		this.activity = activity;
		this.url = url;
		this.sdPath = sdPath;
		this.fileName = fileName;
		this.mHandler = mHandler;
	}
	
	public void run() {
		try {
			// ExamUtils.downloadFileWithProgress is the only call here, and the same handler is
			// given to it and used for the failure message below.
			ExamUtils.downloadFileWithProgress(url,sdPath,fileName,mHandler);
		} catch (Exception e) {
			// 下载出错
			Message msg = new Message();
			// 3 is the code this class sends when the download throws, so the handler must treat
			// it as the error case.
			msg.what = 3;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}
}
