// Stand-in for Google Analytics' Tracker (an analytics service that can't be had here): it sends
// nothing anywhere and keeps the hits it is sent, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** Every hit sent so far, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void send(Map<String, String> params) {
		hits.add(new HashMap<String, String>(params));
	}
}
