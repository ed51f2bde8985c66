/*
 * Deletes one exam row after the user confirms a delete dialog. It removes the row from the table
 * chosen by the adapter, clears its saved progress in ExamStateTable and, when examType is 1, its
 * RightQuestionTable rows, then drops the row from the list and redraws it. The row id is read
 * again from the adapter's items at the stored position when the click arrives, so the list must
 * not have changed since this listener was built.
 */
package com.valrora.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

class DeleteExamListener implements DialogInterface.OnClickListener{
	final ExamDeleteClickListener listener;
	private final String tableName;
	private final String idColumn;
	/**
	 * Index into listener.adapter.items, captured when the row was drawn; all three deletes read
	 * the id at this index.
	 */
	private final int position;
	private final String examId;

	 DeleteExamListener(ExamDeleteClickListener listener, String tableName, String idColumn, int position, String examId) {
	      this.listener = listener;
	      this.tableName = tableName;
	      this.idColumn = idColumn;
	      this.position = position;
	      this.examId = examId;
	   }
	
	   public void onClick(DialogInterface dialog, int which) {
	      // The filter keys on the application's current project and subject plus the row's
	      // idColumn value. idColumn becomes part of the SQL text itself, so it must be a real
	      // column name such as ChapterExercises_id.
	      long deletedRows = this.listener.adapter.activity.dbHelper.delete(this.tableName, "project_id=? AND subject_id=? AND " + this.idColumn + "= ?", new String[]{this.listener.adapter.activity.application.getProjectId(), this.listener.adapter.activity.application.getSubjectId(), (String)((Map)this.listener.adapter.items.get(this.position)).get(this.idColumn)});
	      Log.v("menu", "删除后查表＝＝＝＝" + this.listener.adapter.activity.dbHelper.query("ChapterExercisesTable", "project_id=? and subject_id=? ", new String[]{this.listener.adapter.activity.application.getProjectId(), this.listener.adapter.activity.application.getSubjectId()}, null) + "....." + "要删除题的id===" + this.examId);
	      this.listener.adapter.activity.dbHelper.delete("ExamStateTable", "exam_id = ?", new String[]{(String)((Map)this.listener.adapter.items.get(this.position)).get(this.idColumn)});
	      // examType 1 is the branch in which MoniExamAdapter uses ChapterExercisesTable, the only
	      // list with rows in RightQuestionTable to clear.
	      if(this.listener.adapter.activity.examType == 1) {
	         this.listener.adapter.activity.dbHelper.delete("RightQuestionTable", "project_id=? AND subject_id=? AND exam_id= ?", new String[]{this.listener.adapter.activity.application.getProjectId(), this.listener.adapter.activity.application.getSubjectId(), (String)((Map)this.listener.adapter.items.get(this.position)).get(this.idColumn)});
	      }

	      // Removing shifts every later row down by one, so the positions held by older listeners
	      // go stale; notifyDataSetChanged redraws the rows and builds new listeners with the
	      // current positions.
	      this.listener.adapter.activity.adapter.removeItem(this.position);
	      this.listener.adapter.activity.adapter.notifyDataSetChanged();
	      Log.v("LM2", "删除＝＝＝" + deletedRows);
	      Toast.makeText(this.listener.adapter.activity, "删除成功！", Toast.LENGTH_SHORT).show();
	   }

	
}
