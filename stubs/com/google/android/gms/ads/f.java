/*
 * Stand-in for the ad service's interstitial ad. It serves no ads and makes no network call: a
 * load tells the listener at once that the ad has loaded, and showing it opens a plain dialog
 * that says "Ad".
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public final class f {

	private final Context context;
	private String adUnitId;
	private a_2 listener;
	private boolean loaded;

	public f(Context context) {
		this.context = context;
	}

	/** Sets the ad unit id. */
	public void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	/** Loads an ad for the request. */
	public void a(b_2 request) {
		loaded = true;
		if (listener != null)
			listener.a();
	}

	/** Whether an ad is loaded and not yet shown. */
	public boolean a() {
		return loaded;
	}

	/** Shows the loaded ad; the next one needs a new load. */
	public void b() {
		loaded = false;
		// Shows a plain "Ad" dialog in place of a full-screen interstitial.
		TextView text = new TextView(context);
		text.setText("Ad");
		Dialog dialog = new Dialog(context);
		dialog.setContentView(text);
		dialog.show();
	}
}
