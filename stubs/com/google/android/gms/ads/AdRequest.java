// Stand-in for the Google Mobile Ads SDK, which is not served here: ad services are not rebuilt (see README).
package com.google.android.gms.ads;

/** A request for an ad; the stand-in sends none. */
public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
