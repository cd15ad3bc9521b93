/*
 * Starts MainActivity with a saved horde count of 7, waits for the photo list, and checks the
 * settings panel. The settings button slides the main layout left and the tally shows the saved
 * count. Tapping the tally copies the share link and shows a confirmation dialog. The second test
 * checks that the support button opens a chooser around an email intent, and that each link button
 * starts a view intent for its page.
 */
package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import ly.appt.ALAppController;
import ly.appt.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	MainActivity a;

	@Before
	public void setUp() throws Exception {
		StartTest.reset();
		// Written before the activity is built, so the tally reads 7 when the panel opens; commit
		// writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("NUM_OF_HORDE_KEY", 7).commit();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		StartTest.idleUntil(() -> StartTest.photoList(a) != null && StartTest.photoList(a).isVisible());
		// Drops intents started during the splash, so getNextStartedActivity below sees only those
		// from the clicks.
		shadowOf(a).clearNextStartedActivities();
	}

	@After
	public void tearDown() throws InterruptedException {
		StartTest.awaitSplashCopy();
	}

	void click(int id) throws Exception {
		StartTest.click(a.findViewById(id));
	}

	@Test
	public void settingsSlidesAndHordeTallyCopiesLink() throws Exception {
		click(R.id.settingsButton);
		// Runs a second of animation frames so the slide can finish.
		StartTest.frames(1000);
		Point size = new Point();
		a.getWindowManager().getDefaultDisplay().getSize(size);
		// The layout slides left by the screen width less 40 dp, truncated to whole pixels. For
		// example, 320 px wide at density 1 gives -280.
		float slid = (int) (-size.x + 40 * a.getResources().getDisplayMetrics().density);
		assertTrue(slid < 0);
		// The half-pixel tolerance covers the float translation against the truncated offset.
		assertEquals(slid, a.findViewById(R.id.mainLayout).getTranslationX(), 0.5f);
		assertEquals("7", ((TextView) a.findViewById(R.id.numberOfYourHordeTextView)).getText().toString());

		// A down and an up 50 ms later at the same point make a tap for the view's touch handling.
		a.findViewById(R.id.hordeTallyView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		a.findViewById(R.id.hordeTallyView).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is the prefix followed by the word-of-mouth suffix.
		assertEquals(ALAppController.getTapstreamPrefix() + ALAppController.getTapstreamWOMSuffix(),
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(a.getString(R.string.link_copied_title), shadowOf(alert).getTitle().toString());
	}

	@Test
	public void supportAndLinksStartIntents() throws Exception {
		// Registers an activity for mailto SENDTO intents in the shadow package manager, so the
		// support button's email intent has an activity to resolve to.
		ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mailto");
		pm.addIntentFilterForActivity(mail, filter);

		click(R.id.supportButton);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the email intent in EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ALAppController.getFeedbackEmailAddress(), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The body text carries the app's version line.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 1.0\n"));

		int[] buttons = {R.id.tosButton, R.id.privacyButton, R.id.amcButton, R.id.getExclusivesButton, R.id.apptlyButton};
		// Each URL pairs with the button at the same index; startsWith allows text appended after
		// the prefix.
		String[] urls = {ALAppController.getToSURL(), ALAppController.getPPURL(), "http://www.tvnetwork.example/?",
				"http://www.tvnetwork.example/shows/the-walking-dead/exclusives/newsletter", "http://tap.studio.example/atrbdy"};
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The data string is passed as the failure message, so a wrong URL shows up in the
			// report.
			assertTrue(view.getDataString(), view.getDataString().startsWith(urls[i]));
		}
	}
}
