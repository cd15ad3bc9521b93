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

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	/** A request for the signed-in user's own profile ("me"). */
	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Calls back right away (on the calling thread): the service is unreachable. */
	public void executeAsync() {
		if (callback != null) {
			callback.onCompleted(null, new GraphResponse(
					new FacebookException("Facebook's Graph service can't be reached")));
		}
	}
}
