/*
 * Runnable that only asks BookCategoryActivity2 to show its loading indicator.
 */
package com.valrora.activity;

class CategoryLoader implements Runnable {
	final BookCategoryActivity2 activity;

	CategoryLoader(BookCategoryActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showLoading();
	};
}
