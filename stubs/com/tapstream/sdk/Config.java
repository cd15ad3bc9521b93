// Stand-in for the Tapstream SDK's Config (a referral service that can't be had here): the
// account the instance is made for, which nothing here needs.
package com.tapstream.sdk;

public class Config {
	public Config(String accountName, String developerSecret) {
	}
}
