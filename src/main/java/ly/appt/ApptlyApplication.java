package ly.appt;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * The manifest's application. Keeps the application context for code that has none of its own,
 * and whether an activity of the app is in the foreground.
 */
public class ApptlyApplication extends Application {
	/**
	 * The installer package of Amazon's app store.
	 */
	static final String AMAZON_INSTALLER = "com.amazon.venezia";

	private static Context sContext = null;
	private static boolean sActivityVisible = false;

	private Tracker mTracker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	/**
	 * Null until the application is created.
	 */
	public static Context context() {
		return sContext;
	}

	/**
	 * True when the app was installed from Amazon's store, by the installer package the system
	 * recorded for it.
	 */
	public static boolean isAmazonApp() {
		if (sContext == null)
			return false;
		String installer = sContext.getPackageManager().getInstallerPackageName(sContext.getPackageName());
		return AMAZON_INSTALLER.equals(installer);
	}

	public static void activityResumed() {
		sActivityVisible = true;
	}

	public static void activityPaused() {
		sActivityVisible = false;
	}

	public static boolean isActivityVisible() {
		return sActivityVisible;
	}

	/**
	 * One tracker for the application, made on first use.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
