/*
 * Hides the loading indicator and redraws SubjectDownload's list after ExamListFetchTask has
 * filled items. It must run on the UI thread.
 */
package com.valrora.activity;

class SubjectDownloadReloadTask implements Runnable {
   final SubjectDownload activity;

   SubjectDownloadReloadTask(SubjectDownload activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.hideLoading();
      this.activity.adapter.notifyDataSetChanged();
   }
}
