// Stand-in for the Tapstream SDK's install-referrer receiver (a referral service that can't be
// had here): it keeps the last referrer it was given in memory.
package com.tapstream.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
	private static String lastReferrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		lastReferrer = intent.getStringExtra("referrer");
	}

	/** The "referrer" extra of the last broadcast received, or null. */
	public static String getLastReferrer() {
		return lastReferrer;
	}
}
