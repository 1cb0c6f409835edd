/*
 * Stand-in for the ad service's banner view. It serves no ads and makes no network call: a load
 * tells the listener at once that the banner has loaded, and the view stays a plain empty box.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private a_2 listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(a_2 listener) {
		this.listener = listener;
	}

	/** Loads the banner for the request. */
	public void a(b_2 request) {
		// Reports loaded at once, where a real banner loads asynchronously.
		if (listener != null)
			listener.a();
	}

	/** Destroy. */
	public void a() {
	}

	/** Pause. */
	public void b() {
	}

	/** Resume. */
	public void c() {
	}
}
