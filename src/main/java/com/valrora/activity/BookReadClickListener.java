/*
 * Opens ReadBookActivity for one book when its cover is tapped, passing the URL, zip flag, handout
 * id and title as intent extras.
 */
package com.valrora.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

class BookReadClickListener implements View.OnClickListener {
	final BookGridAdapter adapter;
	private final String url;
	private final boolean zipped;
	private final String bookId;
	private final TextView titleView;

	BookReadClickListener(BookGridAdapter adapter, String url,
			boolean zipped, String bookId, TextView titleView) {
		this.adapter = adapter;
		this.url = url;
		this.zipped = zipped;
		this.bookId = bookId;
		this.titleView = titleView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.activity, ReadBookActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isZip", zipped);
		intent.putExtra("bookId", bookId);
		// The title is read from the TextView at click time, so it reflects the label as it is
		// then, not when the listener was built.
		intent.putExtra("bookName", titleView.getText().toString());
		adapter.activity.startActivity(intent);
	}
}
