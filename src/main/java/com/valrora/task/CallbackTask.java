/*
 * Runs one Runnable as an AsyncTask. runWithCallbacks stores optional pre and post callbacks and
 * executes the task, so the pre callback runs on the UI thread, then the task in the background,
 * then the post callback on the UI thread. Each callback is cleared after it runs.
 */
package com.valrora.task;

import android.os.AsyncTask;

/**
 * 
 * 带回调方法的异步任务
 * 
 */

@SuppressWarnings("rawtypes")
public class CallbackTask extends AsyncTask {

	private Runnable preTask;
	private Runnable postTask;

	public AsyncTask runWithCallbacks(Runnable preTask, Runnable task,
			Runnable postTask) {
		this.preTask = preTask;
		this.postTask = postTask;
		return this.execute(new Runnable[] { task });
	}

	protected Void runBackground(Runnable... params) {

		if (null != params && params.length == 1) {
			params[0].run();
		}

		return null;
	}

	protected void runPostCallback(Void result) {

		if (null != this.postTask) {
			this.postTask.run();
			this.postTask = null;
		}

	}

	@Override
	protected Object doInBackground(Object... params) {
		return runBackground((Runnable[]) params);
	}

	@Override
	protected void onPostExecute(Object obj) {
		runPostCallback((Void) obj);
	}

	@Override
	protected void onPreExecute() {

		if (null != this.preTask) {
			this.preTask.run();
			this.preTask = null;
		}

	}

}
