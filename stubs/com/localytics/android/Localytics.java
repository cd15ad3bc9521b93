// Stand-in for the Localytics SDK (analytics and push, a service that can't be had here): it sends
// nothing, and no push message can arrive.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public class Localytics {
	public static void autoIntegrate(Application app) {
	}

	public static void registerPush(String senderId) {
	}

	/** Would handle an intent opened from a push message; none can come from here. */
	public static void onNewIntent(Activity activity, Intent intent) {
	}
}
