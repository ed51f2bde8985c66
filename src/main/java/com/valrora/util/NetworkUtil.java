/*
 * Returns true when the connectivity service exists and reports an active network, and false when
 * the service is missing or no network is active.
 */
package com.valrora.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {
	// 判断网络是否连接
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			return connectivityManager.getActiveNetworkInfo() != null;
		}
	}

}
