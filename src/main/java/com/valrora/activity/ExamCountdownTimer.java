/*
 * Countdown timer that shows the remaining exam time in the activity's minute and second labels,
 * padding each to two digits.
 */
package com.valrora.activity;

import com.valrora.timer.CountDownTimer;

class ExamCountdownTimer extends CountDownTimer {
	final AnswerQuestion2 activity;

	public ExamCountdownTimer(AnswerQuestion2 activity,long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onTick(long millisUntilFinished, int step) {
		// For example, 125000 ms gives minutes 2 and second 125 - 120 = 5, shown as 02 and 05. Ten
		// minutes or more are shown unpadded.
		long minutes = millisUntilFinished / (1000 * 60);
		long second = millisUntilFinished / 1000 - minutes * 60;
		if (minutes < 0 || minutes >= 10) {
			activity.timeText.setText("时间:" + minutes);
		} else {
			activity.timeText.setText("时间:0" + minutes);
		}
		if (second >= 0 && second < 10) {
			activity.timeTextSecond.setText("0" + second);
		} else {
			activity.timeTextSecond.setText("" + second);
		}

	}

}
