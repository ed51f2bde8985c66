/*
 * Finishes a submitted exam. It computes correctRate, starts a ReportUploadTask thread when the
 * network is available, deletes this exam's saved progress from ExamStateTable, and opens
 * LookScore. The intent carries no extras, so the rate reaches the next screen only through
 * app.setCorrectRate, which runs before startActivity.
 */
package com.valrora.activity;

import android.app.ProgressDialog;
import android.content.Intent;

class ScoreResultRunnable implements Runnable {
   final SubmitClickListener listener;
   private final ProgressDialog progressDialog;

   ScoreResultRunnable(SubmitClickListener listener, ProgressDialog progressDialog) {
      this.listener = listener;
      this.progressDialog = progressDialog;
   }

   public void run() {
      this.listener.activity.correctRate = this.listener.activity.calculateScore();
      //有网络时再启动一个线程上传答题结果
      if (this.listener.activity.app.isNetworkAvailable()) {
         new Thread(new ReportUploadTask(this.listener)).start();
      }
      this.listener.activity.dbHelper.delete("ExamStateTable", "exam_id = ?", new String[]{this.listener.activity.examId});
      // The dialog is dismissed before this screen finishes, so it is not left attached to a
      // closing activity.
      this.progressDialog.dismiss();
      Intent intent = new Intent(this.listener.activity, LookScore.class);
      this.listener.activity.app.setCorrectRate(listener.activity.correctRate);
      this.listener.activity.startActivity(intent);
      this.listener.activity.finish();
   }
}
