// Stand-in for the Tapstream SDK's OfferApiResponse (a referral service that can't be had here).
package com.tapstream.sdk.wordofmouth;

public class OfferApiResponse {
	private final Offer offer;

	public OfferApiResponse(Offer offer) {
		this.offer = offer;
	}

	public Offer getOffer() {
		return offer;
	}
}
