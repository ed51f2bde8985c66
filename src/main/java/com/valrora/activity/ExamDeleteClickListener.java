/*
 * Asks for confirmation before deleting one exam entry. Only the positive button acts, passing the
 * table name, id column, list position and exam id to DeleteExamListener; the negative button just
 * closes the dialog.
 */
package com.valrora.activity;

import android.app.AlertDialog;
import android.view.View;

class ExamDeleteClickListener implements View.OnClickListener {
   final MoniExamAdapter adapter;
   private final String tableName;
   private final String idColumn;
   private final int position;
   private final String examId;

   ExamDeleteClickListener(MoniExamAdapter adapter, String tableName, String idColumn, int position, String examId) {
      this.adapter = adapter;
      this.tableName = tableName;
      this.idColumn = idColumn;
      this.position = position;
      this.examId = examId;
   }

   public void onClick(View v) {
      (new AlertDialog.Builder(this.adapter.activity)).setTitle("退出").setMessage("您确认要删除吗？").setPositiveButton("确定", new DeleteExamListener(this, this.tableName, this.idColumn, this.position, this.examId)).setNegativeButton("取消", null).create().show();
   }
}
