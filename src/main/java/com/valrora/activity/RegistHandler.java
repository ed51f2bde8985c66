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
         Toast.makeText(this.activity, "注册成功！", 1).show();
      } else if(msg.what == 2) {
         Toast.makeText(this.activity, this.activity.statusText, 1).show();
      } else if(msg.what == 3) {
         Toast.makeText(this.activity, "请求失败！", 1).show();
      }

      super.handleMessage(msg);
   }
}
