/*
 * Stand-in for the ad service's AdListener: no ad network is reached. InterstitialAd calls
 * onAdClosed when its stand-in ad is shown and closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
