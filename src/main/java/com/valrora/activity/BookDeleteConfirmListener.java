/*
 * Deletes a downloaded handout once the user confirms. It removes the HandoutTable row matching
 * the project, subject and category the application currently holds plus this handout's id. It
 * then drops the grid item at the stored position, refreshes the activity's adapter and shows a
 * success toast.
 */
package com.valrora.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class BookDeleteConfirmListener implements DialogInterface.OnClickListener {
		final BookDeleteClickListener owner;
		private final String handoutId;
		private final int position;

		BookDeleteConfirmListener(BookDeleteClickListener owner, String handoutId,
				int position) {
			this.owner = owner;
			this.handoutId = handoutId;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// del is only logged, so the list item below is removed whatever it holds.
			long del = owner.adapter.activity.dbHelper.delete(
					"HandoutTable",
					"project_id=? AND subject_id=? AND handoutCategory_id=?"
							+ "AND handout_id = ?", new String[] {
							owner.adapter.activity.app.getProjectId(),
							owner.adapter.activity.app.getSubjectId(),
							owner.adapter.activity.app.getCategoryId(), handoutId });
			owner.adapter.activity.adapter.removeItem(position);
			owner.adapter.activity.adapter.notifyDataSetChanged();
			Toast.makeText(owner.adapter.activity, "删除成功！", Toast.LENGTH_SHORT)
					.show();
			Log.v("LM2", "删除讲义del==" + del);
		}
	}
