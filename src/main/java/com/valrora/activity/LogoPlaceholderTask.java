/*
 * A Runnable bound to a Logo activity whose run does nothing.
 */
package com.valrora.activity;

/**
 * LOGO界面占位符
 */
class LogoPlaceholderTask implements Runnable {

	LogoPlaceholderTask(Logo activity) {
		this.logo = activity;
	}

	public void run() {
	}

	final Logo logo;
}
