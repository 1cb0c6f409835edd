/*
 * Runs on the Timer thread and only posts an empty message to activity.handler.
 */
package com.velrilix.batterychargertester;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final MainActivity activity;

	RefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(0);
	}

}
