/*
 * Started service that, when created, checks connectivity once through NetworkUtil and stores the
 * result in ExamApplication's network flag. It does not check again afterward, so the flag
 * reflects the moment of creation. onBind returns null, so clients can start it but not bind to
 * it.
 */
package com.valrora.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valrora.Application.ExamApplication;
import com.valrora.util.NetworkUtil;

public class NetService extends Service {
	private ExamApplication app;
	boolean running = true;
	boolean networkOnline;

	public void checkNetwork() {
		app = (ExamApplication) getApplication();
		networkOnline = NetworkUtil.isNetworkAvailable(NetService.this);
		Log.v("LM2", "service===" + networkOnline);
		app.setNetworkAvailable(networkOnline);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v("LM3", "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		Log.v("LM3", "onCreate");
		checkNetwork();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

}
