// Stand-in for the Google Mobile Ads SDK, which is not served here: ad services are not rebuilt (see README).
package com.google.android.gms.ads;

/** Receives the events of an ad; every event is ignored unless overridden. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}
}
