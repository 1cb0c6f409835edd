/*
 * Cancel button of the clear-log dialog: it dismisses the dialog and leaves the logs as they are,
 * then asks MainActivity for an interstitial.
 */
package com.velrilix.batterychargertester;

import android.content.DialogInterface;

class ClearCancelClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	ClearCancelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.loadInterstitial();
	}

}
