/*
 * Click handler for a media cell's delete button. It shows a confirmation dialog built on the
 * adapter's activity. Only the positive button passes the video id and flat list index to
 * MediaDeleteConfirmListener; the negative button just closes the dialog.
 */
package com.valrora.activity;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener{
	final MediaGridAdapter adapter;	
	private final String videoId;
	private final int position;
	
	DeleteClickListener(MediaGridAdapter adapter,String videoId,int position){
		this.adapter = adapter;
		this.videoId = videoId;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(adapter.activity)
		.setTitle("退出")
		.setMessage("您确认要删除吗？")
		.setPositiveButton("确定",new MediaDeleteConfirmListener(this,videoId,position))
		.setNegativeButton("取消", null).create()
		.show();
		
	}

}
