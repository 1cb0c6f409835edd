/*
 * Stand-in for the ad service's ad request. It serves no ads and carries nothing.
 */
package com.google.android.gms.ads;

public final class b_2 {
}
