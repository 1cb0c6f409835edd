/*
 * Cancel button of MainActivity's rate dialog: clicking it just cancels the dialog, with no other
 * effect.
 */
package com.velrilix.batterychargertester;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	CancelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
