/*
 * Hides MediaCategroyActivity2's loading indicator and redraws its list once items are filled. It
 * touches views, so it must be posted to the UI thread.
 */
package com.valrora.activity;

class MediaCategoryReloadTask implements Runnable {
   final MediaCategroyActivity2 activity;

   MediaCategoryReloadTask(MediaCategroyActivity2 activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.hideLoading();
      this.activity.adapter.notifyDataSetChanged();
   }
}
