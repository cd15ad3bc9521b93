// Stand-in for the Facebook SDK's CallbackManager (a sign-in service that can't be had here):
// no sign-in screen is ever started, so no activity result is a Facebook one.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	/** Returns true when the result belonged to a Facebook screen; none is ever started here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
