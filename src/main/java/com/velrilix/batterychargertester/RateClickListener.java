/*
 * Continue button of the rate dialog: it opens the app's store page through MainActivity.rateApp.
 */
package com.velrilix.batterychargertester;

import android.content.DialogInterface;

class RateClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	RateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.rateApp();
	}

}
