// Stand-in for the Tapstream SDK (a referral service that can't be had here): it answers from
// what it holds in memory, which is empty until the service's side adds a reward (addReward).
package com.tapstream.sdk;

import android.app.Application;

import com.tapstream.sdk.wordofmouth.OfferApiResponse;
import com.tapstream.sdk.wordofmouth.Reward;
import com.tapstream.sdk.wordofmouth.RewardApiResponse;
import com.tapstream.sdk.wordofmouth.WordOfMouth;

import java.util.ArrayList;
import java.util.List;

public class Tapstream {
	private static Tapstream instance;

	/** Rewards the service holds for this install, consumed or not. */
	private final List<Reward> rewards = new ArrayList<Reward>();
	private final WordOfMouth wordOfMouth = new WordOfMouth();

	/** Makes the shared instance, replacing any earlier one. */
	public static void create(Application application, Config config) {
		instance = new Tapstream();
	}

	/** The shared instance; null until create has run. */
	public static Tapstream getInstance() {
		return instance;
	}

	/** The service's side: a reward earned by this install (someone joined through its link). */
	public void addReward(Reward reward) {
		rewards.add(reward);
	}

	/** Every reward held, consumed ones too; the callback is called on the calling thread. */
	public ApiFuture<RewardApiResponse> getWordOfMouthRewardList() {
		return ApiFuture.succeeded(new RewardApiResponse(new ArrayList<Reward>(rewards)));
	}

	public WordOfMouth getWordOfMouth() {
		return wordOfMouth;
	}

	/** No offer is held for any insertion point, so the answer is an error. */
	public ApiFuture<OfferApiResponse> getWordOfMouthOffer(String insertionPoint) {
		return ApiFuture.failed(new Exception("No offer for insertion point " + insertionPoint));
	}
}
