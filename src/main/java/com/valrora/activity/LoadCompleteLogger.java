/*
 * Runnable that only writes a verbose log entry saying loading is complete.
 */
package com.valrora.activity;

import android.util.Log;

class LoadCompleteLogger implements Runnable {
	final Logo logo;

	LoadCompleteLogger(Logo logo) {
		this.logo = logo;
	}

	@Override
	public void run() {
		Log.v("TAG3", "加载完毕!");
	}
}
