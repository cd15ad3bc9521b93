/*
 * Runs the app's home screen. On creation it sets up crash reporting and analytics per app flavor,
 * prepares an interstitial ad for the AMC-only flavor, shows a splash fragment and starts a reward
 * poll. The poll runs every minute while resumed and every ten minutes after a pause; it asks
 * Tapstream for word-of-mouth rewards and adds them to the persisted horde count. On resume, one
 * image directory or fewer sends the user to NewPhotoActivity, and onActivityResult repeats this
 * until photos exist or the user backs out. VideoFragment and the static player fields let the
 * activity play, stop and hide a video ad inside the photo list.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.profileexpression.FacebookProfileMediaUtils;
import com.google.ads.interactivemedia.v3.samples.samplevideoplayer.VideoPlayer;
import com.google.ads.interactivemedia.v3.samples.videoplayerapp.VideoPlayerController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.localytics.android.Localytics;
import com.tapstream.sdk.ApiFuture;
import com.tapstream.sdk.Callback;
import com.tapstream.sdk.Tapstream;
import com.tapstream.sdk.wordofmouth.Offer;
import com.tapstream.sdk.wordofmouth.OfferApiResponse;
import com.tapstream.sdk.wordofmouth.Reward;
import com.tapstream.sdk.wordofmouth.RewardApiResponse;
import com.tapstream.sdk.wordofmouth.WordOfMouth;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * Registers itself as a back-stack listener in onCreate and calls the callback once there; the
 * callback body is empty.
 */
public class MainActivity extends BaseActivity implements
		FragmentManager.OnBackStackChangedListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * One Handler shared by all instances, bound to the looper of the thread that loads the class;
	 * it runs the reward poll and the delayed interstitial and video ad posts.
	 */
	private static final Handler handler = new Handler();

	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 100;
	/**
	 * Request code for NewPhotoActivity when no photos exist; any result other than RESULT_OK
	 * finishes this activity.
	 */
	public static final int REQUEST_CODE_NO_PHOTOS = 5;

	/**
	 * Set true in onPostResume when photos are missing but storage copying is unfinished; cleared
	 * when this activity launches NewPhotoActivity itself.
	 */
	public static boolean shouldLaunchCamera = false;
	/**
	 * Set true on creation and before each NewPhotoActivity launch from here.
	 */
	public static boolean shouldScrollToTop = false;
	/**
	 * Toggled by the video player callbacks; onPause reads it to log leaving the app during an ad.
	 */
	public static boolean isPlayingVideoAd = false;

	/**
	 * Dirty flag: imagesChanged sets it, photoListUpdated clears it.
	 */
	private boolean haveImagesChanged = false;
	SoundEffects mSoundEffects = null;
	PublisherInterstitialAd mPublisherInterstitialAd = null;

	AlarmReceiver mReceiver = null;

	/**
	 * Static so the static VideoFragment can reach them; onCreateView assigns both, and
	 * onActivityCreated hands them to the controller.
	 */
	private static VideoPlayer mVideoPlayer;
	private static ViewGroup mAdUIContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, so this precedes the splash
		// fragment transaction.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		Fabric.with(this, new Crashlytics());

		ApptlyApplication application = (ApptlyApplication) getApplication();
		// Stored statically so other code can send analytics through ALAppController.
		ALAppController.mTracker = application.getDefaultTracker();

		// Auto-integration runs at most once per process through didInitLocalytics, because
		// onCreate runs again on every recreation; push registration repeats on each creation.
		if (ALAppController.isFearYourself()) {
			if (!ALAppController.didInitLocalytics)
				Localytics.autoIntegrate(application);

			Localytics.registerPush("YOUR_GCM_SENDER_ID_FEAR_YOURSELF");
		} else if (ALAppController.isAMC()) {
			if (!ALAppController.didInitLocalytics)
				Localytics.autoIntegrate(application);

			Localytics.registerPush("YOUR_GCM_SENDER_ID_AMC");
		}
		// Set even when neither flavor matched, so a later creation never integrates Localytics.
		ALAppController.didInitLocalytics = true;

		// Only this flavor gets an interstitial; elsewhere the field stays null and
		// requestNewInterstitial and showLaunchInterstitial do nothing.
		if (ALAppController.isAMC() && !ALAppController.isFearYourself()) {
			mPublisherInterstitialAd = new PublisherInterstitialAd(this);
			mPublisherInterstitialAd.setAdUnitId(getString(R.string.dfp_interstitial_ad_unit_id));
			mPublisherInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Clearing the pending flag before preloading keeps the next load from showing
					// the ad again at once.
					ALAppController.shouldShowInterstitial = false;
					requestNewInterstitial();
				}

				@Override
				public void onAdLoaded() {
					// Shows on load only while a show is still pending, and clears the flag first
					// so later loads stay silent.
					if (mPublisherInterstitialAd != null && ALAppController.shouldShowInterstitial) {
						ALAppController.shouldShowInterstitial = false;
						showLaunchInterstitial();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.e(TAG, "failed to load ad");
				}
			});
		}
		// A newly built ad is not loaded yet, so on first creation this only starts a request; the
		// show then waits for onAdLoaded.
		showLaunchInterstitial();

		getFragmentManager().addOnBackStackChangedListener(this);
		// Applies the initial back-stack state once, since the listener only fires on later
		// changes.
		onBackStackChanged();

		// A recreated activity keeps the fragments restored from its saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SplashScreenFragment())
					.commit();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A failure while creating sound effects is logged and leaves mSoundEffects null, which
		// onPause checks for.
		if (mSoundEffects == null) {
			try {
				mSoundEffects = SoundEffects.create(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		shouldScrollToTop = true;

		// Deep Link communication with Facebook SDK
		if (!ALAppController.isFearYourself()) {
			if (getIntent().getAction() != null && getIntent().getAction().equals("facebook.intent.action.PROFILE_MEDIA_CREATE")) {
				FacebookProfileMediaUtils.onDeepLinkFromFacebook(getIntent().getExtras());
			}

			// restore # horde members
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults to 1 when nothing is stored, so a fresh install starts with one member;
			// checkWoMReward adds to this value and saves it under the same key.
			ALAppController.numOfHorde = app_preferences.getInt(NUM_OF_HORDE_KEY, 1);
		}

		// Runs the first reward check now; mStatusChecker then reposts itself on handler.
		startRepeatingTask();
	}

	void startRepeatingTask() {
		mStatusChecker.run();
	}

	/**
	 * Removes the pending repost, which ends the poll; onDestroy calls it.
	 */
	void stopRepeatingTask() {
		handler.removeCallbacks(mStatusChecker);
	}

	/**
	 * 60,000 ms while resumed and 600,000 ms after onPause. A changed interval only applies at the
	 * next repost, so a post already queued keeps its old delay.
	 */
	static final int defaultInterval = 60 * 1000;
	static final int backgroundInterval = 10 * 60 * 1000;
	private int mInterval = defaultInterval;
	/**
	 * Reposting in finally keeps the loop alive when checkWoMReward throws, and mInterval is read
	 * afresh on each run.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try {
				checkWoMReward();
			} finally {
				// 100% guarantee that this always happens, even if
				// your update method throws an exception
				handler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	/**
	 * Key shared by the restore in onCreate and the save in the reward callback.
	 */
	final String NUM_OF_HORDE_KEY = "NUM_OF_HORDE_KEY";

	/**
	 * Fetches the reward list asynchronously. On success it consumes each reward until the SDK
	 * marks it consumed, counting every consumption, so a reward usable twice adds two members.
	 * Example: two rewards, one consumption each, gives numReward 2 and raises a stored count of 1
	 * to 3.
	 */
	protected void checkWoMReward() {
		// Tapstream is set up lazily because the poll can run before anything else has initialised
		// it.
		if (!ALAppController.didInitTapstream) {
			ALAppController.initTapstream(getApplication());
		}
		final MainActivity activity = this;
		ApiFuture<RewardApiResponse> resp = Tapstream.getInstance()
				.getWordOfMouthRewardList();
		final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		resp.setCallback(new Callback<RewardApiResponse>() {
			@Override
			public void success(RewardApiResponse result) {
				Log.e(TAG, "checkWoMReward");
				WordOfMouth wom = Tapstream.getInstance().getWordOfMouth();
				int numReward = 0;
				for (Reward reward : result.getRewards()) {
					while (!wom.isConsumed(reward)) {
						++numReward;
						wom.consumeReward(reward);
					}
				}
				// With zero rewards the count, preferences and UI stay untouched.
				if (numReward > 0) {
					Log.e(TAG, numReward + " joined your Horde!");
					final int finalNumReward = numReward;
					// Counting runs in the SDK callback; the count update, the preference write
					// and the dialog are moved to the UI thread, where the dialog must be shown.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fireRewardNotification(finalNumReward);
							// The in-memory count is raised first, then written with commit, which
							// saves synchronously, so the next onCreate restores the new total.
							ALAppController.numOfHorde += finalNumReward;
							// Use SharedPreferences
							SharedPreferences.Editor editor = app_preferences.edit();
							editor.putInt(NUM_OF_HORDE_KEY, ALAppController.numOfHorde);
							editor.commit();
							final Resources r = ApptlyApplication.context().getResources();
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							// The reward count fills the format placeholder of the title.
							builder.setTitle(String.format(r.getString(R.string.joined_your_horde), finalNumReward));
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// User clicks OK button
								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
				}
			}

			@Override
			public void error(Throwable reason) {
			}
		});
	}

	/**
	 * Posts a notification whose tap reopens MainActivity; ID 1 is shared with
	 * setupNewPropNotification, so either one replaces the other.
	 */
	void fireRewardNotification(int nReward) {
		Context ctx = ApptlyApplication.context();
		Intent intent = new Intent(ctx, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras each time.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);
		String message = getString(R.string.joined_your_horde, nReward);
		b.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(message).setContentTitle("Dead Yourself")
				.setContentText(message).setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, b.build());
	}

	/**
	 * Fetches the offer for an insertion point and shows it over the mainLayout view; the display
	 * is posted to the main looper because the SDK callback may run elsewhere. Errors are ignored,
	 * and then no offer appears.
	 */
	protected void showOffer(String insertionPoint) {
		final MainActivity activity = this;
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		ApiFuture<OfferApiResponse> resp = Tapstream.getInstance()
				.getWordOfMouthOffer(insertionPoint);
		resp.setCallback(new Callback<OfferApiResponse>() {
			@Override
			public void success(OfferApiResponse result) {
				final Offer o = result.getOffer();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Your current View. All views descend from a basic
						// View.
						// This is all that is needed to display the Offer
						WordOfMouth wom = Tapstream.getInstance()
								.getWordOfMouth();
						View parent = findViewById(R.id.mainLayout);

						// Your launching activity
						wom.showOffer(activity, parent, o);
					}
				});
			}

			@Override
			public void error(Throwable reason) {
			}
		});
	}

	/**
	 * Same layout as the reward notification, but with a fixed message and the current time as its
	 * timestamp.
	 */
	void setupNewPropNotification() {
		Context ctx = ApptlyApplication.context();
		Intent intent = new Intent(ctx, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);
		String message = getString(R.string.new_prop_available);
		b.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(message).setContentTitle("Dead Yourself")
				.setContentText(message).setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, b.build());
	}

	/**
	 * Does nothing unless onCreate created the interstitial for this flavor.
	 */
	public void requestNewInterstitial() {
		if (mPublisherInterstitialAd != null) {
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			mPublisherInterstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * If the ad is loaded, it is shown after 3 s, and only if the app is still visible then;
	 * otherwise a load starts, and onAdLoaded shows the ad only while shouldShowInterstitial is
	 * set.
	 */
	public void showLaunchInterstitial() {
		if (mPublisherInterstitialAd != null) {
			if (mPublisherInterstitialAd.isLoaded()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ApptlyApplication.isActivityVisible())
							mPublisherInterstitialAd.show();
					}
				}, 3000);
			} else {
				requestNewInterstitial();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK does not prove a photo was saved, so the directory count is checked again.
		if (requestCode == REQUEST_CODE_NO_PHOTOS) {
			if (resultCode != Activity.RESULT_OK) {
				finish();
			} else {
				// Check again if there are still no photos
				File[] imageDirs = DataManager.getAllImageDirs();
				// One directory or fewer counts as no photos, the same threshold onResume and
				// onPostResume use; with exactly one directory the user is sent back to
				// NewPhotoActivity.
				if (imageDirs == null || imageDirs.length <= 1) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
					// AMC skips the terms check; other flavors relaunch only once didAgreeTOS_PP
					// is stored as true, and otherwise stay here without photos.
					if (ALAppController.isAMC() || app_preferences.getBoolean("didAgreeTOS_PP", false)) {
						shouldScrollToTop = true;
						startActivityForResult((new Intent(this, NewPhotoActivity.class)), REQUEST_CODE_NO_PHOTOS);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the pending poll so the static handler stops calling checkWoMReward for this
		// instance.
		stopRepeatingTask();

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app visible; the delayed interstitial show checks this.
		ApptlyApplication.activityResumed(); // update global reference
		File[] files = DataManager.getAllImageDirs();
		// The video ad needs a pending show, more than one image directory and the AMC-only
		// flavor; the flag is cleared only when the ad starts 2 s later.
		if (ALAppController.shouldShowInterstitial && files != null && files.length > 1 && ALAppController.isAMC() && !ALAppController.isFearYourself()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playVideoAd();
					ALAppController.shouldShowInterstitial = false;
				}
			}, 2000);
		}

		// Restores the one-minute poll that onPause slowed.
		mInterval = defaultInterval;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		File[] files = DataManager.getAllImageDirs();
		// One image directory or fewer is taken to mean a new installation.
		if (files == null || files.length <= 1) {
			// no photos yet: assume a brand new installation
			if (StorageHelper.getFinishedCopying()) {
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
				if (ALAppController.isAMC() || app_preferences.getBoolean("didAgreeTOS_PP", false)) {
					shouldLaunchCamera = false;
					shouldScrollToTop = true;
					Intent intent = new Intent(MainActivity.this, NewPhotoActivity.class);
					startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
				}
			} else {
				shouldLaunchCamera = true;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with activityResumed, so delayed ad shows skip while the app is in the
		// background.
		ApptlyApplication.activityPaused(); // update the global reference

		if (mSoundEffects != null)
			mSoundEffects.stopLaunchSound();

		// Pausing while a video ad plays is logged as leaving the app.
		if (MainActivity.isPlayingVideoAd)
			ALAppController.logEvent("Video Ad View", "Leave App", "Post Share", -1);

		// Slows the poll to ten minutes while paused.
		mInterval = backgroundInterval;
	}

	@Override
	public void onBackPressed() {
		if (ApptlyApplication.isAmazonApp()) {
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes intents delivered to the running instance on to Localytics.
		Localytics.onNewIntent(this, intent);
	}

	public boolean haveImagesChanged() {
		return haveImagesChanged;
	}

	public void imagesChanged() {
		haveImagesChanged = true;
	}

	public void photoListUpdated() {
		haveImagesChanged = false;
	}

	/**
	 * Reloads only when the fragment tagged PhotoListFragment exists and is visible; otherwise
	 * nothing happens and haveImagesChanged keeps its value.
	 */
	public void updatePhotoList() {
		PhotoListFragment photoListFragment = (PhotoListFragment) getFragmentManager().findFragmentByTag("PhotoListFragment");
		if (photoListFragment != null && photoListFragment.isVisible()) {
			photoListFragment.reloadListView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Below API 14 a blank item is always placed in the action bar; newer versions get an
		// empty menu, still shown because true is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// for API level < 14
			menu.add("")
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public void onBackStackChanged() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The positive button logs a review event with feedbackLabel and opens the store page; the
	 * negative button only dismisses.
	 */
	void showAskingReviewDialog() {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.spread_love));
		builder.setMessage(getString(R.string.rate_us));
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicks OK button
						ALAppController.logEvent("Feedback", "Review on Store", ALAppController.feedbackLabel, -1);
						showAppPage();
					}
				});
		builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancels the dialog
					}
				});

		// Create the AlertDialog object and show it
		builder.create().show();
	}

	/**
	 * The positive button logs a support event and opens the feedback email; the negative button
	 * only dismisses.
	 */
	void showAskingFeedbackDialog() {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.oh_no));
		builder.setMessage(getString(R.string.send_feedback));
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicks OK button
						ALAppController.logEvent("Feedback", "Support Send", ALAppController.feedbackLabel, -1);
						openFeedbackEmail();
					}
				});
		builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancels the dialog
					}
				});

		// Create the AlertDialog object and show it
		builder.create().show();
	}

	/**
	 * A mailto: ACTION_SENDTO intent matches only email apps. The body holds the title, a
	 * separator, the description and the app version, OS version, manufacturer and model.
	 */
	void openFeedbackEmail() {
		String destEmail = ALAppController.getFeedbackEmailAddress();
		String[] addresses = new String[]{destEmail};
		Intent intent = new Intent(Intent.ACTION_SENDTO); // sends email!!
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		intent.putExtra(Intent.EXTRA_SUBJECT, ALAppController.getAppName()
				+ " feedback");

		// get version info
		Context c = ApptlyApplication.context();
		PackageInfo pInfo = null;
		try {
			pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = pInfo.versionName;
		String osVersion = Build.VERSION.RELEASE;
		String deviceManufacturer = Build.MANUFACTURER;
		String deviceBrand = Build.BRAND;
		String deviceModel = Build.MODEL;
		intent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.feedback_title) + "\n\n\n\n***\n"
						+ getString(R.string.feedback_description)
						+ "\nVersion: " + version
						+ "\nOS Version: " + osVersion
						+ "\nManufacturer: " + deviceManufacturer
						+ "\nDevice Name: " + deviceModel);

		// The chooser opens only when some app can handle the intent; otherwise nothing happens.
		if (intent.resolveActivity(c.getPackageManager()) != null) {
			startActivity(Intent.createChooser(intent, "Send Email"));
		}
	}

	/**
	 * Delegates to the video fragment; does nothing when none is found.
	 */
	public void playVideoAd() {
		VideoFragment vf = getVideoFragment();
		if (vf != null)
			vf.playVideoAd();
	}

	/**
	 * Stops playback, hides the ad overlay, clears the pending ad flag and logs the close.
	 */
	public void closeVideoAdView() {
		VideoFragment vf = getVideoFragment();
		if (vf != null)
			vf.stopVideoAd();

		View v = findViewById(R.id.videoAdView);
		v.setVisibility(View.INVISIBLE);

		ALAppController.shouldShowInterstitial = false;

		ALAppController.logEvent("Video Ad View", "Close", "Post Share", -1);
	}

	/**
	 * Searches from the photo list fragment: on API 17 and later it tries that fragment's child
	 * manager, then the manager holding it; earlier versions have no child managers. Returns null
	 * when the photo list is absent.
	 */
	VideoFragment getVideoFragment() {
		PhotoListFragment photoListFragment = (PhotoListFragment) getFragmentManager().findFragmentByTag("PhotoListFragment");

		VideoFragment vf = null;
		if (photoListFragment != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				vf = (VideoFragment) photoListFragment.getChildFragmentManager().findFragmentById(R.id.videofragment);
				if (vf == null) {
					vf = (VideoFragment) photoListFragment.getFragmentManager().findFragmentById(R.id.videofragment);
				}
			} else {
				vf = (VideoFragment) photoListFragment.getFragmentManager().findFragmentById(R.id.videofragment);
			}
		} else {
			Log.e(TAG, "No video fragment found!");
		}
		return vf;
	}

	/**
	 * Static nested fragment, so the system can recreate it; it reaches the player views through
	 * the outer class's static fields.
	 */
	public static class VideoFragment extends Fragment {

		protected VideoPlayerController mVideoPlayerController;

		public void playVideoAd() {
			if (mVideoPlayerController != null) {
				mVideoPlayerController.play();
			}
		}

		/**
		 * Stops the player view, then tells the controller the content is complete.
		 */
		public void stopVideoAd() {
			if (mVideoPlayer != null)
				mVideoPlayer.stopPlayback();

			if (mVideoPlayerController != null)
				mVideoPlayerController.onContentComplete();
		}

		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);

			// mVideoPlayerController uses the video player to play the content
			mVideoPlayerController = new VideoPlayerController(getActivity(), mVideoPlayer, mAdUIContainer);

			mVideoPlayerController.setContentVideo(ALAppController.getAdTag());

			View v = getActivity().findViewById(R.id.videoAdView);
			if (v != null) {
				// Returning true consumes every touch on the overlay, so touches never reach the
				// views beneath it.
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}

	    
	    /*
	     * Have videoplayer layout inflated from fragment. 
	     */

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_video, container,
					false);

			// Overwrites the shared statics on each inflation, so the most recently created
			// fragment's views are used.
			mVideoPlayer = (VideoPlayer) rootView
					.findViewById(R.id.sampleVideoPlayer);
			mAdUIContainer = (ViewGroup) rootView
					.findViewById(R.id.videoPlayerWithAdPlayback);

			// adding call back for controlling listeners
			mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
				@Override
				public void onCompleted() {
					MainActivity ma = (MainActivity) getActivity();
					if (ma != null) {
						View v = ma.findViewById(R.id.videoAdView);
						if (v != null) {
							v.setVisibility(View.INVISIBLE);

							// Only completion is logged; onError hides the overlay without an
							// event.
							ALAppController.logEvent("Video Ad View", "Completed", "Post Share", -1);
							isPlayingVideoAd = false;
						}
					}
				}

				@Override
				public void onError() {
					MainActivity ma = (MainActivity) getActivity();
					if (ma != null) {
						View v = ma.findViewById(R.id.videoAdView);
						if (v != null) {
							v.setVisibility(View.INVISIBLE);
							isPlayingVideoAd = false;
						}
					}
				}

				@Override
				public void onPause() {
					Log.e(TAG, "video ad onPause()");
				}

				@Override
				public void onPlay() {
					MainActivity ma = (MainActivity) getActivity();
					if (ma != null) {
						View v = ma.findViewById(R.id.videoAdView);
						if (v != null) {
							v.setVisibility(View.VISIBLE);
							isPlayingVideoAd = true;
						}
					}
				}

				@Override
				public void onResume() {
				}
			});

			return rootView;
		}

		@Override
		public void onResume() {
			// The controller is null until onActivityCreated; it resumes before super here and
			// pauses before super in onPause.
			if (mVideoPlayerController != null) {
				mVideoPlayerController.resume();
			}

			super.onResume();
		}

		@Override
		public void onPause() {
			if (mVideoPlayerController != null) {
				mVideoPlayerController.pause();
			}

			super.onPause();
		}
	}

	public class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
