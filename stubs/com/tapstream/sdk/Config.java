// Stand-in for the Tapstream SDK's Config (a referral service that can't be had here): the
// account the instance is made for.
package com.tapstream.sdk;

public class Config {
	private final String accountName;
	private final String developerSecret;

	public Config(String accountName, String developerSecret) {
		this.accountName = accountName;
		this.developerSecret = developerSecret;
	}
}
