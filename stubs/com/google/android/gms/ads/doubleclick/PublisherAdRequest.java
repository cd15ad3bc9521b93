// Stand-in for Google Mobile Ads' PublisherAdRequest (an ad service that can't be had here): a
// request for an ad, with nothing in it.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
	/** The error code of a load that found no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private PublisherAdRequest() {
	}

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
