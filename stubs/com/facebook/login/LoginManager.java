// Stand-in for the Facebook SDK's LoginManager (a sign-in service that can't be had here):
// a sign-in attempt can't reach Facebook, so it reports an error to the registered callback.
package com.facebook.login;

import android.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
	private static LoginManager instance;

	/** The callback registered last; it hears the outcome of the next sign-in attempt. */
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** Reports the error right away (on the calling thread); no sign-in screen is started. */
	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		if (callback != null) {
			callback.onError(new FacebookException("Facebook can't be reached to sign in"));
		}
	}
}
