/*
 * Runnable that hides the activity's loading indicator, then tells the category adapter its data
 * changed so the list redraws.
 */
package com.valrora.activity;

class CategoryRefresher implements Runnable {
	final BookCategoryActivity2 activity;

	CategoryRefresher(BookCategoryActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideLoading();
		activity.adapter.notifyDataSetChanged();
	};
}
