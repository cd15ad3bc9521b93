// Stand-in for the Localytics SDK (analytics and push, a service that can't be had here): it keeps
// what it is given in memory and sends nothing; no push message can arrive.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public class Localytics {
	private static Application application;
	private static String pushSenderId;

	public static void autoIntegrate(Application app) {
		application = app;
	}

	public static void registerPush(String senderId) {
		pushSenderId = senderId;
	}

	/** Would handle an intent opened from a push message; none can come from here. */
	public static void onNewIntent(Activity activity, Intent intent) {
	}
}
