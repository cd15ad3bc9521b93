// Stand-in for the Tapstream SDK's word-of-mouth Reward (a referral service that can't be had
// here): one reward earned by this install; rewards are told apart by identity.
package com.tapstream.sdk.wordofmouth;

public class Reward {
}
