// Stand-in for Fabric (crash reporting, a service that can't be had here): it keeps the kits it
// is started with and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private static Kit[] kits = new Kit[0];

	public static void with(Context context, Kit... startedKits) {
		kits = startedKits;
	}
}
