package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ly.appt.R;
import ly.appt.datamanager.PhotoDirs;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

/** The first start copies the bundled data, lists the sample and opens NewPhotoActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Before
	public void reset() {
		StorageHelper.setFinishedCopying(false);
		MainActivity.shouldLaunchCamera = false;
	}

	@After
	public void tearDown() throws InterruptedException {
		StartTest.awaitSplashCopy();
	}

	@Test
	public void freshInstallFillsProgressListsSampleAndOpensNewPhotoOnce() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressBar bar = activity.findViewById(R.id.progressBar);

		PhotoDirs.waitFor(StorageHelper::getFinishedCopying);
		// The progress thread sets the bar every 100 ms until copying is reported finished.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());

		// The splash holds 3 s, then swaps in the list 1 s later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		PhotoListFragment list = (PhotoListFragment) activity.getFragmentManager().findFragmentByTag("PhotoListFragment");
		assertNotNull(list);
		PhotoDirs.waitFor(() -> list.mAdapter != null && list.mAdapter.getCount() > 0);
		assertEquals(1, list.mAdapter.getCount());
		assertTrue(new File(list.mAdapter.getItem(0), "face.png").isFile());
		assertTrue(new File(list.mAdapter.getItem(0), "FaceCoordinates.txt").isFile());

		// MainActivity.onPostResume opens it if the copy is done by then, else the splash's showNextView.
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(NewPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MainActivity.REQUEST_CODE_NO_PHOTOS, started.requestCode);
		assertNull(shadow.getNextStartedActivityForResult());
	}
}
