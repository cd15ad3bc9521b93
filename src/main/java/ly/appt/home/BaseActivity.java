package ly.appt.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import ly.appt.ApptlyApplication;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends Activity {

	/**
	 * Opens this app's page in the store it was installed from: Amazon's for an Amazon install,
	 * otherwise Google Play. When no app handles the store link, the store's web page opens instead.
	 */
	public void showAppPage() {
		String packageName = getPackageName();
		Uri storeUri;
		Uri webUri;
		if (ApptlyApplication.isAmazonApp()) {
			storeUri = Uri.parse("amzn://apps/android?p=" + packageName);
			webUri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + packageName);
		} else {
			storeUri = Uri.parse("market://details?id=" + packageName);
			webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
		}

		try {
			startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, webUri));
		}
	}
}
