// Stand-in for the Facebook SDK's GraphRequest (a sign-in service that can't be had here):
// the Graph service can't be reached, so every request completes with no object and an error
// response.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final GraphJSONObjectCallback callback;

	private GraphRequest(GraphJSONObjectCallback callback) {
		this.callback = callback;
	}

	/** A request for the signed-in user's own profile ("me"). */
	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	/** The fields asked for; the unreachable service answers none of them. */
	public void setParameters(Bundle parameters) {
	}

	/** Calls back right away (on the calling thread): the service is unreachable. */
	public void executeAsync() {
		if (callback != null) {
			callback.onCompleted(null, new GraphResponse(
					new FacebookException("Facebook's Graph service can't be reached")));
		}
	}
}
