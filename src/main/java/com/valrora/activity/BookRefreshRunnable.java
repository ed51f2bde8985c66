/*
 * Runnable that hides the activity's loading state, then tells its adapter that the list data
 * changed so the list redraws.
 */
package com.valrora.activity;

class BookRefreshRunnable implements Runnable {

	final LoadBookActivity activity;

	BookRefreshRunnable(LoadBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideLoading();
		activity.adapter.notifyDataSetChanged();

	}

}
