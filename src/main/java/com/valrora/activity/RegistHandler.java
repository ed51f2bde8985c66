/*
 * Shows the toast for a RegisterTask result on this handler's thread: 1 is success, 2 shows the
 * server's note from activity.statusText, and 3 means the request failed. Other codes show
 * nothing.
 */
package com.valrora.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class RegistHandler extends Handler {
   final Regist activity;

   RegistHandler(Regist activity) {
      this.activity = activity;
   }

   public void handleMessage(Message msg) {
      if(msg.what == 1) {
         Toast.makeText(this.activity, "注册成功！", Toast.LENGTH_LONG).show();
      } else if(msg.what == 2) {
         Toast.makeText(this.activity, this.activity.statusText, Toast.LENGTH_LONG).show();
      } else if(msg.what == 3) {
         Toast.makeText(this.activity, "请求失败！", Toast.LENGTH_LONG).show();
      }

      super.handleMessage(msg);
   }
}
