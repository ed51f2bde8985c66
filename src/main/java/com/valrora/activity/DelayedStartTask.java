/*
 * Timer task that, when it fires on the timer's thread, asks the main activity to handle message 0
 * through notifyHandler.
 */
package com.valrora.activity;

import java.util.TimerTask;

/**
 * 定时通知 MainActivity
 */
class DelayedStartTask extends TimerTask {
	final MainActivity activity;

	DelayedStartTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.notifyHandler(0);
	}
}
