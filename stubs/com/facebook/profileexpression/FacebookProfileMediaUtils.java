// Stand-in for Facebook's profile-media helper (part of a sign-in service that can't be had here):
// it asks whether the Facebook app is installed and hands media to that app with a send intent.
package com.facebook.profileexpression;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class FacebookProfileMediaUtils {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	/** 0 when the Facebook app is installed (the media can be handed to it), 1 when it is not. */
	public static int canSetProfilePicture(Context context) {
		return facebookAppStatus(context);
	}

	/** 0 when the Facebook app is installed (the media can be handed to it), 1 when it is not. */
	public static int canSetProfileVideo(Context context) {
		return facebookAppStatus(context);
	}

	/** Sends the image to the Facebook app; appId and packageName are not carried by the intent. */
	public static void setProfilePicture(Context context, String appId, String packageName, Uri imageUri) {
		sendToFacebookApp(context, imageUri, "image/*");
	}

	/** Sends the video to the Facebook app; appId and packageName are not carried by the intent. */
	public static void setProfileVideo(Context context, String appId, String packageName, Uri videoUri) {
		sendToFacebookApp(context, videoUri, "video/*");
	}

	/** A deep link back from the Facebook app; nothing of it is kept here. */
	public static void onDeepLinkFromFacebook(Bundle extras) {
	}

	private static int facebookAppStatus(Context context) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return 0;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	private static void sendToFacebookApp(Context context, Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(FACEBOOK_PACKAGE);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
