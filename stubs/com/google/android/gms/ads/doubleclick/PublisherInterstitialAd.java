// Stand-in for Google Mobile Ads' PublisherInterstitialAd (an ad service that can't be had here):
// no ad is ever available, so every load fails with the no-fill code and nothing is loaded.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
	private AdListener adListener;

	public PublisherInterstitialAd(Context context) {
	}

	/** The ad slot to fill; none is ever filled. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Tells the listener right away (on the calling thread) that no ad is available. */
	public void loadAd(PublisherAdRequest request) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	/** Shows the loaded ad; none is ever loaded, so nothing is shown. */
	public void show() {
	}
}
