/*
 * Counts down from a total in fixed steps on an Android Handler: start posts one delayed message,
 * and TickHandler takes one interval off the remaining time per message, calling onTick with the
 * time left and a percent, then onFinish.
 */
package com.valrora.timer;

import android.os.Handler;
import android.os.Message;

public abstract class CountDownTimer{
    /**
     * A Handler made this way binds to the looper of the thread that constructs the timer, so
     * callbacks run on that thread.
     */
    private Handler handler = new TickHandler(this);
    long totalMillis;
    final long countDownInterval;
    long millisRemaining; // 剩余时间

    /**
     * 
     * @param totalMillis
     *            总的时间长度
     * @param countDownInterval
     *            倒计时间隔时间
     */
    public CountDownTimer(long totalMillis, long countDownInterval) {
        this.totalMillis = totalMillis;
        this.countDownInterval = countDownInterval;
        this.millisRemaining = totalMillis;
    }

    public abstract void onFinish();

    /**
     * 
     * @param millisUntilFinished
     *            剩余的时间
     * @param percent
     *            已经倒计时所占得百分比 0-100
     */
    public abstract void onTick(long millisUntilFinished, int percent);

    public final synchronized CountDownTimer start() {
        // A total of zero or less calls onFinish at once, without any tick.
        if (millisRemaining <= 0) {
            onFinish();
        } else {
            Message msg = handler.obtainMessage(1/* MSG */);
            handler.sendMessageDelayed(msg, countDownInterval);
        }
        return this;
    }
}
