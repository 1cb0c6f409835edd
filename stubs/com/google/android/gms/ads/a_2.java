/*
 * Stand-in for the ad service's listener base class, so that the app runs without the ad library.
 * It serves no ads; each callback does nothing unless a subclass overrides it.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

	/** The ad has loaded. */
	public void a() {
	}

	/** The ad failed to load, with an error code. */
	public void a(int code) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
