// Stand-in for the Google Mobile Ads SDK, which is not served here: ad services are not rebuilt (see README).
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad. No ad ever loads here: isLoaded() answers false and show() shows nothing. */
public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
