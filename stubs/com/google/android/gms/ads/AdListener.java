// Stand-in for Google Mobile Ads' AdListener (an ad service that can't be had here): what an ad
// tells about its loading and closing.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
