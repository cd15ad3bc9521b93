// Stand-in for the Localytics SDK's install-referrer receiver (analytics, a service that can't be
// had here): it keeps the last referrer it was given in memory.
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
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
