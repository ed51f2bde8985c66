/*
 * Hides the activity's loading indicator and tells its adapter to redraw, so rows added to the
 * item list show up.
 */
package com.valrora.activity;

class LoadMediaRefreshRunnable implements Runnable {

	final LoadMediaActivity activity;
	
	LoadMediaRefreshRunnable(LoadMediaActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.hideLoading();
		activity.adapter.notifyDataSetChanged();
	}
}
