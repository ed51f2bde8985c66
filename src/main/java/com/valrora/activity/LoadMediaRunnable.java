/*
 * Shows the activity's loading indicator and does nothing else.
 */
package com.valrora.activity;

class LoadMediaRunnable implements Runnable{
	final LoadMediaActivity activity;
	
	LoadMediaRunnable(LoadMediaActivity activity){
		this.activity = activity;
	}
	public void run() {
		activity.showLoading();		
	}
}
