/*
 * Interstitial listener whose a() callback calls MainActivity.showInterstitial, which shows only
 * when interstitialAd.a() is true.
 */
package com.velrilix.batterychargertester;

import com.google.android.gms.ads.a_2;

class InterstitialListener extends a_2 {

	final MainActivity activity;

	InterstitialListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		activity.showInterstitial();
	}

}
