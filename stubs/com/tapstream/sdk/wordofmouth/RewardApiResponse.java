// Stand-in for the Tapstream SDK's RewardApiResponse (a referral service that can't be had here).
package com.tapstream.sdk.wordofmouth;

import java.util.List;

public class RewardApiResponse {
	private final List<Reward> rewards;

	public RewardApiResponse(List<Reward> rewards) {
		this.rewards = rewards;
	}

	public List<Reward> getRewards() {
		return rewards;
	}
}
