package com.valrora.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class AnswerQuestion2$UpdateRecevier
    extends BroadcastReceiver
{
  final AnswerQuestion2 activity;
  
  public AnswerQuestion2$UpdateRecevier(AnswerQuestion2 answerQuestion)
  {
    this.activity=answerQuestion;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The action string is the value of TelephonyManager.ACTION_PHONE_STATE_CHANGED.
    if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
      
      switch (activity.telephonyManager.getCallState())
      {
      // Ringing: the clock texts are stored in the application only while the clock is visible.
      case 1: //来电响铃
        if (activity.timeText.getVisibility() == View.VISIBLE)
        {
        	activity.inCall = 1;
        	activity.app.setSavedTimeText(activity.timeText.getText().toString());
        	activity.app.setSavedTimeTextSecond(activity.timeTextSecond.getText().toString());
        }
        break;
      // Idle: the clock is reset to the texts stored at ring time; the off-hook state is not
      // handled, so inCall stays 1 until the call ends.
      case 0: 
        if ((activity.timeText.getVisibility() == View.VISIBLE) && (activity.inCall == 1))
        {
        	activity.timeText.setText(activity.app.getSavedTimeText());
        	activity.timeTextSecond.setText(activity.app.getSavedTimeTextSecond());
        }
        activity.inCall = 0;
        break;
      }
    }
  }
}
