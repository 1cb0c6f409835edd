/*
 * Listener passed to adView.setAdListener in MainActivity; its a() callback makes the banner
 * adView visible, and the other overrides add nothing beyond the superclass call in b().
 */
package com.velrilix.batterychargertester;

import android.view.View;

import com.google.android.gms.ads.a_2;

class AdLoadListener extends a_2 {
	
	final MainActivity activity;

	AdLoadListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		activity.adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void a(int code) {
	}
	
	@Override
	public void b() {
		super.b();
	}

	@Override
	public void c() {
	}

	@Override
	public void d() {

	}

}
