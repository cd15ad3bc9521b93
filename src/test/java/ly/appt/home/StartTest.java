package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import butterknife.internal.DebouncingOnClickListener;
import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Puts back the AMC flavour and the start state that the statics keep between tests. Frames
	 * wait for the clock as on a device: unpaused, the photo list's smooth scroll (which can't
	 * reach its row here) runs thousands of frames back to back in one idle.
	 */
	static void reset() {
		ShadowChoreographer.setPaused(true);
		ALAppController.amc = true;
		ALAppController.fx = false;
		ALAppController.fearYourself = false;
		ALAppController.tvNetwork = ALAppController.TVNetwork.AMC;
		ALAppController.numOfHorde = 1;
		ALAppController.shouldShowInterstitial = false;
		ALAppController.didInitTapstream = false;
		StorageHelper.setFinishedCopying(false);
		MainActivity.shouldLaunchCamera = false;
	}

	/**
	 * Waits for the splash's copy on AsyncTask's pool. Left running, it would go on into the next
	 * test's storage and add a second sample photo there.
	 */
	static void awaitSplashCopy() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 30_000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
	}

	/** Runs the main looper (and the clock) until done, while the splash copies on its thread. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** Advances the clock a frame at a time, so animations run as on a device's display. */
	static void frames(long millis) {
		for (long t = 0; t < millis; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/**
	 * Clicks a ButterKnife-bound view. Its click guard is static and reopens only when a post runs,
	 * which an earlier test may have left unrun.
	 */
	static void click(View view) throws Exception {
		Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
		enabled.setAccessible(true);
		enabled.setBoolean(null, true);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PhotoListFragment photoList(MainActivity a) {
		return (PhotoListFragment) a.getFragmentManager().findFragmentByTag("PhotoListFragment");
	}

	static int logoRes(MainActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.splashLogoImageView)).getDrawable()).getCreatedFromResId();
	}

	@Before
	public void setUp() {
		reset();
	}

	@After
	public void tearDown() throws InterruptedException {
		awaitSplashCopy();
	}

	@Test
	public void startShowsSplashProgress() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressBar bar = activity.findViewById(R.id.progressBar);
		assertNotNull(bar);
		assertEquals(100, bar.getMax());
	}

	@Test
	public void splashShowsLogoThenPhotoListAndNewInstallOpensNewPhoto() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.dy_splash_screen_logo_amc, logoRes(a));
		idleUntil(() -> photoList(a) != null && photoList(a).isVisible());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewPhotoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void recreationKeepsThePhotoList() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> photoList(controller.get()) != null && photoList(controller.get()).isVisible());
		Bundle state = new Bundle();
		controller.saveInstanceState(state).pause().stop().destroy();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(photoList(a), a.getFragmentManager().findFragmentById(android.R.id.content));
		assertNull(a.findViewById(R.id.splashLogoImageView));
	}

	@Test
	public void otherFlavourShowsTermsDialogUntilAgreed() throws Exception {
		ALAppController.amc = false;
		ALAppController.fx = true;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.dy_splash_screen_logo_fx, logoRes(a));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.findViewById(R.id.list);

		rows.performItemClick(null, 0, 0);
		assertEquals(ALAppController.getToSURL(), shadowOf(a).getNextStartedActivity().getDataString());
		rows.performItemClick(null, 1, 1);
		Intent pp = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pp.getAction());
		assertEquals(ALAppController.getPPURL(), pp.getDataString());
		assertTrue(dialog.isShowing());

		rows.performItemClick(null, 2, 2);
		assertFalse(dialog.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("didAgreeTOS_PP", false));
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(NewPhotoActivity.class.getName(), next.getComponent().getClassName());
	}
}
