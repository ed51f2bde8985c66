/*
 * Runnable that only tells the book-loading activity to show its loading state.
 */
package com.valrora.activity;

class BookListRunnable implements Runnable{

final LoadBookActivity activity;

BookListRunnable(LoadBookActivity activity)
{
	this.activity=activity;
}
	@Override
	public void run() {
		activity.showLoading();
	}
	
}
