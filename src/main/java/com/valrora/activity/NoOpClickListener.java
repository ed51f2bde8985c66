/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog
 * through the platform's default behaviour.
 */
package com.valrora.activity;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final LoadMediaActivity activity;
	
	NoOpClickListener(LoadMediaActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		
	}

}
