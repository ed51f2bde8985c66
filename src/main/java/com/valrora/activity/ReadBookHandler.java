/*
 * Hides ReadBookActivity's loading indicator when a message with what 1 arrives; every other code
 * is ignored.
 */
package com.valrora.activity;

import android.os.Handler;
import android.os.Message;

class ReadBookHandler extends Handler {
   final ReadBookActivity activity;

   ReadBookHandler(ReadBookActivity activity) {
      this.activity = activity;
   }

   public void handleMessage(Message msg) {
      switch(msg.what) {
      // There is no break, but the following default case is empty, so the fall-through does
      // nothing.
      case 1:
         this.activity.hideLoading();
      default:
      }
   }
}
