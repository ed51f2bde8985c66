/*
 * Dialog button handler that dismisses its dialog on any click, whichever button was pressed.
 */
package com.valrora.activity;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener 
{

	final passWordSetting activity;

	DismissListener(passWordSetting activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
