/*
 * Asks for confirmation before a book is deleted from the grid: a tap opens a two-button dialog
 * whose confirm button passes the handout id and flat list position to BookDeleteConfirmListener.
 */
package com.valrora.activity;

import android.app.AlertDialog;
import android.view.View;

class BookDeleteClickListener implements View.OnClickListener {
	final BookGridAdapter adapter;
	private final String handoutId;
	private final int position;

	BookDeleteClickListener(BookGridAdapter adapter, String handoutId,
			int position) {
		this.adapter = adapter;
		this.handoutId = handoutId;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(adapter.activity)
				.setTitle("退出")
				.setMessage("您确认要删除吗？")
				.setPositiveButton("确定",
						new BookDeleteConfirmListener(this, handoutId, position))
				.setNegativeButton("取消", null).create().show();
	}
}
