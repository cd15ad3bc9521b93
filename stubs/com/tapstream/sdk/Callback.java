// Stand-in for the Tapstream SDK's Callback (a referral service that can't be had here).
package com.tapstream.sdk;

public interface Callback<T> {
	void success(T result);

	void error(Throwable reason);
}
