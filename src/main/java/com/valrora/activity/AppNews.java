/*
 * Shows the static app_news layout and has no other behavior.
 */
package com.valrora.activity;

import android.app.Activity;
import android.os.Bundle;

public class AppNews extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_news);
	}
}
