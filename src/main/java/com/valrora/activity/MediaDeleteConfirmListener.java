/*
 * Deletes a downloaded video once the user confirms. It removes the VideoTable row matched by the
 * application's current project, subject and category ids plus the video id. It then removes the
 * item at the stored position from the activity's adapter, refreshes it and shows a success toast.
 */
package com.valrora.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class MediaDeleteConfirmListener implements DialogInterface.OnClickListener{
	final DeleteClickListener parent;
	private final String videoId;	
	private final int position;
	
	MediaDeleteConfirmListener(DeleteClickListener parent,String videoId,int position){
		this.parent = parent;
		this.videoId = videoId;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The delete count is only logged; the list item is removed regardless.
		long del = parent.adapter.activity.dbHelper.delete("VideoTable", "project_id=? AND subject_id=? AND videoCategory_id=?AND video_id = ?", new String[] { parent.adapter.activity.app.getProjectId(), parent.adapter.activity.app.getSubjectId(),parent.adapter.activity.app.getCategoryId(),videoId });
		parent.adapter.activity.adapter.removeItem(position);
		parent.adapter.activity.adapter.notifyDataSetChanged();
		Toast.makeText(parent.adapter.activity, "删除成功！", Toast.LENGTH_SHORT).show();
		Log.v("TAG2", "del==" + del);
	}

}
