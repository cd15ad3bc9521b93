// Stand-in for the Facebook SDK's GraphResponse (a sign-in service that can't be had here):
// the answer to a Graph request, here always the error of an unreachable service.
package com.facebook;

public class GraphResponse {
	private final FacebookException error;

	GraphResponse(FacebookException error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "{GraphResponse error: " + error.getMessage() + "}";
	}
}
