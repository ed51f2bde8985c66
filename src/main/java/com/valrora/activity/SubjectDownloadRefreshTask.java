/*
 * Shows SubjectDownload's loading indicator. It touches the UI, so it must be posted to the UI
 * thread.
 */
package com.valrora.activity;

class SubjectDownloadRefreshTask implements Runnable {
   final SubjectDownload activity;

   SubjectDownloadRefreshTask(SubjectDownload activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.showLoading();
   }
}
