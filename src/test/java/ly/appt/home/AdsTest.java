/*
 * Drives MainActivity under Robolectric to check two ad paths. The first is an interstitial
 * request that ends in a logged error. The second is a video ad view that shows once the activity
 * resumes with ALAppController.shouldShowInterstitial set, and hides again when its close button
 * is tapped. StartTest.reset runs before each test and StartTest.awaitSplashCopy after it, so the
 * splash's copy work does not run into the next test.
 */
package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.datamanager.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() {
		StartTest.reset();
	}

	@After
	public void tearDown() throws InterruptedException {
		StartTest.awaitSplashCopy();
	}

	@Test
	public void interstitialRequestEndsInLoggedFailure() {
		Robolectric.buildActivity(MainActivity.class).setup();
		boolean logged = false;
		// ORs over every line under the tag, so one matching error anywhere is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
			logged |= item.type == Log.ERROR && item.msg.equals("failed to load ad");
		assertTrue(logged);
	}

	@Test
	public void videoAdPlaysAfterShareAndCloses() throws Exception {
		// Two saved photos, as DataManager lays them out.
		Application app = RuntimeEnvironment.getApplication();
		File images = new File(new File(StorageHelper.getAvailableStoragePath(app), app.getPackageName()), "images");
		for (String name : new String[] {"1500000000000", "1500000000001"}) {
			new File(images, name).mkdirs();
			try (InputStream face = app.getAssets().open("sample/face.png")) {
				Files.copy(face, new File(images, name + "/face.png").toPath());
			}
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		// Waits through the splash until the list fragment is visible; the video view must start
		// out hidden.
		StartTest.idleUntil(() -> StartTest.photoList(a) != null && StartTest.photoList(a).isVisible());
		View ad = a.findViewById(R.id.videoAdView);
		assertEquals(View.INVISIBLE, ad.getVisibility());

		ALAppController.shouldShowInterstitial = true;
		// A pause and resume with the flag set is what brings the video view up; two seconds of
		// looper time let any posted work run.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, ad.getVisibility());

		// The flag is set again before closing, so the final assertion shows that the close button
		// itself clears it.
		ALAppController.shouldShowInterstitial = true;
		StartTest.click(a.findViewById(R.id.videoAdViewCloseButton));
		assertEquals(View.INVISIBLE, ad.getVisibility());
		assertFalse(ALAppController.shouldShowInterstitial);
	}
}
