/*
 * Opens fixed social profile pages, preferring the native app and falling back to a web URL.
 * Twitter and Facebook go through getIntent, which checks whether the app's package is installed
 * before it picks the app's custom URI. Instagram instead sends the web URL to the app package and
 * retries in the browser if no activity accepts it.
 */
package ly.appt.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class IntentHelper {
    private static final String INSTAGRAM_BROWSER_ID = "samplestudio";
    private static final String FACEBOOK_BROWSER_ID = "SampleCompanyPage";
    private static final String TWITTER_BROWSER_ID = "samplecompany";
    private static final String FACEBOOK_ID = "FACEBOOK_PAGE_ID";
    private static final String TWITTER_ID = "TWITTER_USER_ID";

    public static void startTwitterIntent(final Context context){
        // startActivity can still throw ActivityNotFoundException if nothing handles the chosen
        // URI; only the Instagram path catches it.
        context.startActivity(getIntent(context
                , "com.twitter.android"
                , "twitter://user?user_id=" + TWITTER_ID
                , "https://twitter.com/" + TWITTER_BROWSER_ID));
    }

    public static void startInstagramIntent(final Context context){
        String url = "https://instagram.com/" + INSTAGRAM_BROWSER_ID;
        Uri uri = Uri.parse(url);
        Intent insta = new Intent(Intent.ACTION_VIEW, uri);
        insta.setPackage( "com.instagram.android" );

        try {
            context.startActivity(insta);
        } catch (ActivityNotFoundException e) {
            // The retry passes a null package and URI, so getIntent returns a plain browser
            // intent.
            context.startActivity(getIntent(context, null, null, url));
        }
    }

    public static void startFacebookIntent(final Context context){
        context.startActivity(getIntent(context
                , "com.facebook.katana"
                , "fb://page/" + FACEBOOK_ID
                , "https://www.facebook.com/" + FACEBOOK_BROWSER_ID));
    }

    public static void startIntentWithURL(final Context context, final String url){
        // With only a URL given, getIntent takes the browser branch.
        context.startActivity(getIntent(context, null, null, url));
    }

    /**
     * Opens the app URI if the given package is installed, otherwise the browser URI.
     */
    private static Intent getIntent(final Context context, final String pkg, final String uri, final String browserUri) {
        Intent intent;
        try {
            if (uri != null && pkg != null) {
                // getPackageInfo serves only as an existence check: a missing package throws
                // NameNotFoundException, which selects the browser URI. It does not check whether
                // the installed app handles the URI.
                context.getPackageManager()
                        .getPackageInfo(pkg, 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUri));
            }
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUri));
        }

        return intent;
    }
}
