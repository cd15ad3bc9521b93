/*
 * Checks reward and referral handling. Rewards queued in the Tapstream instance before
 * MainActivity starts raise the horde count, save it under NUM_OF_HORDE_KEY, post one notification
 * and show one dialog naming how many joined. A later reward is picked up by the check that
 * repeats every MainActivity.defaultInterval. A second test checks that an install-referrer
 * broadcast reaches the app's MyReferralReceiver and both libraries' receivers.
 */
package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tapstream.sdk.ReferrerReceiver;
import com.tapstream.sdk.Tapstream;
import com.tapstream.sdk.wordofmouth.Reward;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import ly.appt.ALAppController;
import ly.appt.R;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
	/**
	 * Robolectric gives each test a fresh application.
	 */
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		StartTest.reset();
	}

	@After
	public void tearDown() throws InterruptedException {
		StartTest.awaitSplashCopy();
		// The check reposts itself on a static handler until the activity is destroyed.
		if (controller != null)
			controller.destroy();
	}

	@Test
	public void rewardsRaiseHordeNotifyAndShowDialogOnce() {
		// Tapstream is initialised before rewards are added to its instance.
		ALAppController.initTapstream(app);
		for (int i = 0; i < 3; i++)
			Tapstream.getInstance().addReward(new Reward());
		controller = Robolectric.buildActivity(MainActivity.class).setup();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		// Three rewards lead to a count of 4, both in the static field and in the saved
		// preference.
		assertEquals(4, ALAppController.numOfHorde);
		assertEquals(4, prefs.getInt("NUM_OF_HORDE_KEY", 0));
		assertEquals(1, notifications.size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog title carries the number of rewards, 3, not the horde total.
		assertEquals(app.getString(R.string.joined_your_horde, 3), shadowOf(dialog).getTitle().toString());

		// Clearing notifications first means the next interval shows whether rewards already
		// counted post another one.
		manager.cancelAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.defaultInterval));
		assertEquals(4, ALAppController.numOfHorde);
		assertEquals(4, prefs.getInt("NUM_OF_HORDE_KEY", 0));
		assertEquals(0, notifications.size());
		// The same dialog is still the latest, so no second dialog appeared for rewards already
		// counted.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// The check keeps repeating: a later reward arrives with the one after.
		Tapstream.getInstance().addReward(new Reward());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.defaultInterval));
		// One more reward, picked up on the following run, takes the saved count from 4 to 5.
		assertEquals(5, prefs.getInt("NUM_OF_HORDE_KEY", 0));
	}

	@Test
	public void installReferrerReachesBothReceivers() {
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend");
		boolean registered = false;
		// Confirms MyReferralReceiver is registered for this action before the broadcast is sent.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(referral))
			registered |= receiver instanceof MyReferralReceiver;
		assertTrue(registered);

		app.sendBroadcast(referral);
		// Idling the main looper delivers the broadcast to the registered receivers.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=friend", ReferrerReceiver.getLastReferrer());
		// Both libraries report the same referrer string, so the one broadcast reached each of
		// them.
		assertEquals("utm_source=friend", com.localytics.android.ReferralReceiver.getLastReferrer());
	}
}
