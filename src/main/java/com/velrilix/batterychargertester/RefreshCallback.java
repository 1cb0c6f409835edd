package com.velrilix.batterychargertester;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main thread per refresh. It requests an interstitial, then schedules the next
 * RefreshTask refreshIntervalMs later.
 */
class RefreshCallback implements Handler.Callback{

	final MainActivity activity;
	
	RefreshCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		activity.loadInterstitial();
		activity.timer.schedule(new RefreshTask(activity), activity.refreshIntervalMs);
		return true;
	}
	
}
