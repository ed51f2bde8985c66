/*
 * Handles the timer's messages of what 1 under the timer's own lock, taking one interval off the
 * remaining time and then finishing, waiting out a remainder shorter than the interval, or
 * reporting a tick and scheduling the next.
 */
package com.valrora.timer;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler{
    final CountDownTimer timer;
    
    TickHandler(CountDownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (timer) {
            switch (msg.what) {
            case 1/*TICK*/:
                long millisLeft = timer.millisRemaining;
                timer.millisRemaining -= timer.countDownInterval;
                millisLeft -= timer.countDownInterval;
                // Example: total 2500, interval 1000: the first message leaves 1500 and ticks at
                // 40 percent, the second leaves 500 and waits 500 ms, the third reaches -500 and
                // finishes.
                if (millisLeft <= 0) {
                    timer.onFinish();
                } else if (millisLeft < timer.countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1/*TICK*/), millisLeft);
                } else {
                    // Example: total 10000, interval 1000, first message leaves 9000, so percent =
                    // 100 * 1000 / 10000 = 10.
                    int percent = new Long(100 * (timer.totalMillis - millisLeft) / timer.totalMillis)
                                              .intValue(); 
                    timer.onTick(millisLeft, percent);

                    sendMessageDelayed(obtainMessage(1/*TICK*/), timer.countDownInterval);
                }
                break;
            }
        }
    }
}
