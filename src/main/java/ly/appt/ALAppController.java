package ly.appt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The build flavour's settings and the app-wide state the screens share. The flavour is the AMC
 * one; the flavour fields are plain statics, so a test can set them to run another flavour's
 * branches.
 */
public class ALAppController {

	public enum TVNetwork {
		AMC, FOX, FX
	}

	public enum ContestFileFormat {
		PHOTO, VIDEO
	}

	/* ------------------ Flavour ------------------ */
	public static boolean amc = true;
	public static boolean fearYourself = false;
	public static boolean fx = false;
	public static TVNetwork tvNetwork = TVNetwork.AMC;
	public static int genMode = 13;
	/**
	 * Whether the eyes-and-mouth screen offers the TWD / FTWD choice.
	 */
	public static boolean showFTWD = true;
	/**
	 * Whether a new photo comes from the device's camera app or gallery instead of the in-app
	 * camera.
	 */
	public static boolean launchDeviceCamera = false;
	/**
	 * Whether the in-app camera keeps to the old camera API on devices that have Camera2.
	 */
	public static boolean notUseCamera2 = false;

	/* ------------------ Links and names ------------------ */
	public static String toSURL = "http://www.tvnetwork.example/terms-of-use";
	public static String ppURL = "http://www.tvnetwork.example/privacy-policy";
	public static String feedbackEmailAddress = "support@studio.example";
	public static String adTag = "http://www.tvnetwork.example/ads/video-ad-tag";
	public static String amazonSharedPreferenceName = "amazon_purchases";
	public static String tapstreamAccountName = "studio";
	public static String tapstreamSecret = "YOUR_TAPSTREAM_SECRET";
	/**
	 * A share link is the prefix plus one suffix: the word-of-mouth one, or in Fear Yourself builds
	 * one per shared medium.
	 */
	public static String tapstreamPrefix = "http://tap.studio.example/";
	public static String tapstreamWOMSuffix = "dyhorde";
	public static String tapstreamPhotoSuffix = "fyphoto";
	public static String tapstreamVideoSuffix = "fyvideo";
	public static String tapstreamGifSuffix = "fygif";
	/**
	 * The label of the feedback events: where the user was asked.
	 */
	public static String feedbackLabel = "Home";

	/* ------------------ Shared state ------------------ */
	/**
	 * 0 shows the TWD effects, 1 the FTWD ones. The show choice sets it and each photo's effect
	 * file keeps it.
	 */
	public static int effectsToShow = 0;
	public static int numOfHorde = 1;
	public static boolean isImageCaptured = false;
	public static boolean shouldLaunchPhotoGallery = false;
	public static boolean shouldShowInterstitial = false;
	public static boolean didInitLocalytics = false;
	public static boolean didInitTapstream = false;
	public static Tracker mTracker = null;

	public static String emailForContest = null;
	public static String currentFileNameForContestSubmit = null;
	public static ContestFileFormat contestFileFormat = ContestFileFormat.PHOTO;

	static final String PROP_TUTORIAL_KEY = "didShowPropTutorial";
	/**
	 * The key EffectsFragment.getFacebookID stores the hashed Facebook id under.
	 */
	public static final String HASHED_FACEBOOK_ID_KEY = "key_hashedFacebookId";

	public static boolean isAMC() {
		return amc;
	}

	public static boolean isFearYourself() {
		return fearYourself;
	}

	public static boolean isFX() {
		return fx;
	}

	public static TVNetwork getTVNetwork() {
		return tvNetwork;
	}

	public static int getGenMode() {
		return genMode;
	}

	public static boolean shouldShowFTWD() {
		return showFTWD;
	}

	public static boolean shouldLaunchDeviceCamera() {
		return launchDeviceCamera;
	}

	public static boolean shouldNotUseCamera2() {
		return notUseCamera2;
	}

	public static boolean isTWD() {
		return effectsToShow == 0;
	}

	public static String getToSURL() {
		return toSURL;
	}

	public static String getPPURL() {
		return ppURL;
	}

	public static String getFeedbackEmailAddress() {
		return feedbackEmailAddress;
	}

	public static String getAppName() {
		return ApptlyApplication.context().getString(R.string.app_name);
	}

	public static String getAdTag() {
		return adTag;
	}

	public static String getAmazonSharedPreferenceName() {
		return amazonSharedPreferenceName;
	}

	public static String getTapstreamPrefix() {
		return tapstreamPrefix;
	}

	public static String getTapstreamWOMSuffix() {
		return tapstreamWOMSuffix;
	}

	public static String getTapstreamPhotoSuffix() {
		return tapstreamPhotoSuffix;
	}

	public static String getTapstreamVideoSuffix() {
		return tapstreamVideoSuffix;
	}

	public static String getTapstreamGifSuffix() {
		return tapstreamGifSuffix;
	}

	/**
	 * The device's country, by its locale, as the names the tune-in texts are chosen by. Spanish-
	 * speaking Latin America other than Mexico, Argentina and Chile is one name, and every country
	 * without texts of its own is "countryOther".
	 */
	public static String getCountry() {
		switch (Locale.getDefault().getCountry()) {
			case "GB": return "countryUK";
			case "PL": return "countryPoland";
			case "IL": return "countryIsrael";
			case "RU": return "countryRussia";
			case "ES": return "countrySpain";
			case "PT": return "countryPortugal";
			case "MX": return "countryMexico";
			case "BR": return "countryBrazil";
			case "AR": return "countryArgentina";
			case "CL": return "countryChile";
			case "HK": return "countryHK";
			case "TW": return "countryTaiwan";
			case "KR": return "countryKorea";
			case "NO": return "countryNorway";
			case "BG": return "countryBulgaria";
			case "NL": return "countryNetherlands";
			case "JP": return "countryJapan";
			case "AU": return "countryAustralia";
			case "TR": return "countryTurkey";
			case "BO": case "CO": case "CR": case "CU": case "DO": case "EC": case "GT": case "HN":
			case "NI": case "PA": case "PE": case "PR": case "PY": case "SV": case "UY": case "VE":
				return "countrySpanishLatAm";
			default: return "countryOther";
		}
	}

	/**
	 * Whether now is later than the given local date and hour. The month counts from 1, so
	 * (2017, 6, 6, 0) is midnight at the start of June 6, 2017.
	 */
	public static boolean isLaterThanDate(int year, int month, int day, int hour) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, day, hour, 0, 0);
		return new Date().after(date.getTime());
	}

	/**
	 * Sends an event hit when MainActivity has set the tracker. A negative value means the event
	 * has none.
	 */
	public static void logEvent(String category, String action, String label, long value) {
		if (mTracker == null)
			return;
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label);
		if (value >= 0)
			builder.setValue(value);
		mTracker.send(builder.build());
	}

	public static SharedPreferences getSharedPreference() {
		return PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
	}

	public static boolean didShowPropTutorial() {
		return getSharedPreference().getBoolean(PROP_TUTORIAL_KEY, false);
	}

	public static void setShowPropTutorial(boolean didShow) {
		getSharedPreference().edit().putBoolean(PROP_TUTORIAL_KEY, didShow).commit();
	}

	/**
	 * The MD5 digest of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates the Tapstream instance the first time only.
	 */
	public static void initTapstream(Application application) {
		if (didInitTapstream)
			return;
		Tapstream.create(application, new Config(tapstreamAccountName, tapstreamSecret));
		didInitTapstream = true;
	}

	/**
	 * The contest upload's name: the hashed Facebook id that getFacebookID stored, with the
	 * extension of contestFileFormat. Empty while no id is stored.
	 */
	public static String getFileNameForContestSubmit() {
		String hashedFbId = getSharedPreference().getString(HASHED_FACEBOOK_ID_KEY, "");
		if (hashedFbId.equals(""))
			return "";
		if (contestFileFormat == ContestFileFormat.VIDEO)
			return hashedFbId + ".mp4";
		return hashedFbId + ".jpg";
	}

	/**
	 * One row of the terms dialog's list.
	 */
	public static class AlertListData {
		private String textData_;

		public void setTextData(String text) {
			textData_ = text;
		}

		public String getTextData() {
			return textData_;
		}
	}

	/**
	 * Shows each item's text in a plain list row. The resource id is not used, because getView
	 * inflates its own row.
	 */
	public static class AlertListAdapter extends ArrayAdapter<AlertListData> {
		private LayoutInflater layoutInflater_;

		public AlertListAdapter(Context context, int textViewResourceId, List<AlertListData> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater_.inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getItem(position).getTextData());
			return convertView;
		}
	}
}
