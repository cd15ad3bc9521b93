// Stand-in for the Tapstream SDK's ApiFuture (a referral service that can't be had here): an
// answer that is already known, handed to the callback as soon as one is set.
package com.tapstream.sdk;

public class ApiFuture<T> {
	private final T result;
	private final Throwable error;

	private ApiFuture(T result, Throwable error) {
		this.result = result;
		this.error = error;
	}

	static <T> ApiFuture<T> succeeded(T result) {
		return new ApiFuture<T>(result, null);
	}

	static <T> ApiFuture<T> failed(Throwable error) {
		return new ApiFuture<T>(null, error);
	}

	/** Calls the callback right away, on the calling thread. */
	public void setCallback(Callback<T> callback) {
		if (error != null) {
			callback.error(error);
		} else {
			callback.success(result);
		}
	}
}
