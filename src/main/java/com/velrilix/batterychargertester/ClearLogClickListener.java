/*
 * Yes button of the clear-log dialog: it empties the three log tables and the graph, resets
 * MainActivity's level tracking, puts back each table's header row and then asks for an
 * interstitial.
 */
package com.velrilix.batterychargertester;

import android.content.DialogInterface;
import android.widget.LinearLayout;

class ClearLogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ClearLogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.generalTable.removeAllViews();
		activity.chargingTable.removeAllViews();
		activity.dischargingTable.removeAllViews();
		
		// With lastLevel 0, the next logged change gets no rate unless the new level is 1.
		activity.lastLevel=0;
		activity.lastTime=activity.currentTime();
		activity.elapsedMinutes.clear();
		activity.levels.clear();
		activity.graphLayout.removeAllViews();
		// Zero-size params hide the graph area until drawGraph has two points again.
		activity.graphLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		
		activity.addLogRow("Time", "Level (%)", "Rate (%/m)", "Interval (m)", 1);// General
		activity.addLogRow("Time", "Level (%)", "Rate (%/m)", "Interval (m)", 2);// Charging
		activity.addLogRow("Time", "Level (%)", "Rate (%/m)", "Interval (m)", 3);// Dischrging	
		
		activity.loadInterstitial();
	}

}
