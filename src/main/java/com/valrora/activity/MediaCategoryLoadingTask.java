/*
 * Wraps a call to the activity's showLoading in a Runnable so it can be posted to run later.
 */
package com.valrora.activity;

class MediaCategoryLoadingTask implements Runnable {
   final MediaCategroyActivity2 activity;

   MediaCategoryLoadingTask(MediaCategroyActivity2 activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.showLoading();
   }
}
