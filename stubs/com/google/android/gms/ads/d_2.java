/*
 * Stand-in for the ad service's ad request builder. It serves no ads.
 */
package com.google.android.gms.ads;

public final class d_2 {

	/** Builds the request. */
	public b_2 a() {
		return new b_2();
	}
}
