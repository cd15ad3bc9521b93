// Stand-in for the Facebook SDK's AccessToken (a sign-in service that can't be had here):
// nobody can sign in, so there is never a current token.
package com.facebook;

public class AccessToken {

	/** The token of the signed-in user; always null, as no sign-in can succeed here. */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}
}
