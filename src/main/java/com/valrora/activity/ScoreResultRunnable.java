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
      this.progressDialog.dismiss();
      Intent intent = new Intent(this.activity.activity, LookScore.class);
      this.activity.activity.app.setSectionName(activity.activity.correctRate);
      this.activity.activity.startActivity(intent);
      this.activity.activity.finish();
   }
}
