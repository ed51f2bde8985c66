package com.valrora.activity;

class MediaCategoryRefreshTask implements Runnable {
   final MediaCategroyActivity2 activity;

   MediaCategoryRefreshTask(MediaCategroyActivity2 activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.showLoading();
   }
}
