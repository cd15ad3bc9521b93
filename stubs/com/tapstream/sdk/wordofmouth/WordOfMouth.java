// Stand-in for the Tapstream SDK's WordOfMouth (a referral service that can't be had here): it
// keeps in memory which rewards have been consumed.
package com.tapstream.sdk.wordofmouth;

import android.app.Activity;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class WordOfMouth {
	private final Set<Reward> consumed = new HashSet<Reward>();

	public boolean isConsumed(Reward reward) {
		return consumed.contains(reward);
	}

	/** Takes the reward: from now on it counts as consumed. */
	public void consumeReward(Reward reward) {
		consumed.add(reward);
	}

	/** Would show the offer over parent; no offer is ever held here, so nothing is shown. */
	public void showOffer(Activity activity, View parent, Offer offer) {
	}
}
