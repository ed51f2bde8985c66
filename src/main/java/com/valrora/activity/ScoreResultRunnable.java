package com.valrora.activity;

import android.app.ProgressDialog;
import android.content.Intent;

class ScoreResultRunnable implements Runnable {
   final SubmitClickListener activity;
   private final ProgressDialog progressDialog;

   ScoreResultRunnable(SubmitClickListener activity, ProgressDialog progressDialog) {
      this.activity = activity;
      this.progressDialog = progressDialog;
   }

   public void run() {
      this.activity.activity.correctRate = this.activity.activity.calculateScore();
      //有网络时再启动一个线程上传答题结果
      if (this.activity.activity.app.isNetworkAvailable()) {
         new Thread(new ReportUploadTask(this.activity)).start();
      }
      this.activity.activity.dbHelper.delete("ExamStateTable", "exam_id = ?", new String[]{this.activity.activity.examId});
      this.progressDialog.dismiss();
      Intent intent = new Intent(this.activity.activity, LookScore.class);
      this.activity.activity.app.setCorrectRate(activity.activity.correctRate);
      this.activity.activity.startActivity(intent);
      this.activity.activity.finish();
   }
}
