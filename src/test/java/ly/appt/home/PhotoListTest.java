/*
 * Builds real photo dirs and starts MainActivity through the splash to check the photo list
 * fragment. It covers row order (newest name first) with each row's picture, taps that open
 * NewPhotoActivity for the tapped dir, the reload after a RESULT_OK return, deletion from
 * NewPhotoActivity, and the logo and tune-in texts picked by tvNetwork, fearYourself and the
 * default locale. The helpers share the controller, main and list fields, so startList must run
 * before rowPicture, tap or returnOk. Static state a test changes is put back in restore.
 */
package ly.appt.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.PhotoDirs;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

/** The photo list shows one row per photo dir, opens the tapped one, and its tune-in texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoListTest {
	/**
	 * Set by startList and used by returnOk to move the activity through its lifecycle.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;
	PhotoListFragment list;
	File older, newer;
	Locale locale;

	@Before
	public void makePhotos() throws Exception {
		// Resets the static copy-finished flag, which otherwise outlives a single test in the same
		// JVM.
		StorageHelper.setFinishedCopying(false);
		locale = Locale.getDefault();
		DataManager.mkdirsForUserData();
		// The names are 13-digit numbers; the larger one counts as newer and is listed first.
		older = PhotoDirs.make("1000000000000", Color.GREEN);
		newer = PhotoDirs.make("2000000000000", Color.BLUE);
	}

	@After
	public void restore() throws InterruptedException {
		StartTest.awaitSplashCopy();
		// tvNetwork, fearYourself and the default locale are static, so they are reset after each
		// test for the tests that rely on their defaults.
		ALAppController.tvNetwork = ALAppController.TVNetwork.AMC;
		ALAppController.fearYourself = false;
		Locale.setDefault(locale);
	}

	/** Starts the app and waits, through the splash, for the list to hold rows rows. */
	void startList(int rows) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		PhotoDirs.waitFor(() -> {
			// Each poll also advances 500 ms of looper time, so the splash's delays elapse and the
			// list fragment gets swapped in.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			list = (PhotoListFragment) main.getFragmentManager().findFragmentByTag("PhotoListFragment");
			// Matching the row count guards against an adapter that exists but has not loaded
			// every dir yet.
			return list != null && list.mAdapter != null && list.mAdapter.getCount() == rows;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap rowPicture(int row) {
		ImageView picture = list.mListView.getChildAt(row).findViewById(R.id.photoImageView);
		return ((BitmapDrawable) picture.getDrawable()).getBitmap();
	}

	/** Taps row, and gives the intent that opened NewPhotoActivity with the list's request code. */
	Intent tap(int row) {
		list.mListView.performItemClick(list.mListView.getChildAt(row), row, row);
		// The shadow records the started activity instead of launching it, so the next recorded
		// intent is the one from this tap.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(PhotoListFragment.EDIT_IMAGE_REQUEST, started.requestCode);
		return started.intent;
	}

	/** Comes back from NewPhotoActivity with RESULT_OK the way Android does, and waits for rows rows. */
	void returnOk(Intent opened, int rows) throws Exception {
		// Delivering the result while the activity is stopped means onActivityResult runs before
		// onRestart and onResume, in the order a device uses.
		controller.pause().stop();
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent());
		controller.restart().resume();
		PhotoDirs.waitFor(() -> list.mAdapter.getCount() == rows);
		// Two more seconds of looper time let any posted picture loading finish before rows are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void listShowsNewestFirstAndTapOpensThatDir() throws Exception {
		startList(2);
		assertEquals(2, list.mListView.getChildCount());
		// Blue is the newer dir, so it sits in row 0; its 64 x 16 size is the size of the file
		// PhotoDirs wrote.
		Bitmap first = rowPicture(0);
		assertEquals(64, first.getWidth());
		assertEquals(16, first.getHeight());
		PhotoDirs.assertColour(Color.BLUE, first);
		PhotoDirs.assertColour(Color.GREEN, rowPicture(1));

		// Row 1 is the older dir, and the intent carries its path.
		assertEquals(older.getPath(), tap(1).getStringExtra(NewPhotoActivity.EXTRA_KEY_IMAGE));
	}

	@Test
	public void resultOkReloadsTheChangedRow() throws Exception {
		startList(2);
		Intent opened = tap(1);
		// A save over leaves the same dirs, with a snapshot that the row shows before the face.
		PhotoDirs.writePicture(new File(older, main.getString(R.string.snapshot_image_name)), Color.RED);
		returnOk(opened, 2);
		// Row 1 now shows the red snapshot, while row 0 stays blue.
		PhotoDirs.assertColour(Color.RED, rowPicture(1));
		PhotoDirs.assertColour(Color.BLUE, rowPicture(0));
	}

	@Test
	public void deleteDialogRemovesOpenedPhotoFromList() throws Exception {
		PhotoDirs.make("3000000000000", Color.YELLOW);
		startList(3);
		// With names 3000000000000, 2000000000000 and 1000000000000 listed newest first, row 2 is
		// older.
		Intent opened = tap(2);
		NewPhotoActivity photo = Robolectric.buildActivity(NewPhotoActivity.class, opened).setup().get();
		photo.findViewById(R.id.buttonDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirms the delete dialog; idling afterwards lets the removal finish before the dir is
		// checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(older.exists());
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());

		returnOk(opened, 2);
		// With 1000000000000 gone, the rows are 3000000000000 and then 2000000000000, so newer is
		// now at index 1.
		assertEquals(newer, list.mAdapter.getItem(1));
		PhotoDirs.assertColour(Color.BLUE, rowPicture(1));
	}

	@Test
	public void amcShowsItsLogoAndTuneInImage() throws Exception {
		startList(2);
		// Drawables are compared by constant state, because each getDrawable call returns a new
		// object that shares it.
		assertSame(main.getDrawable(R.drawable.dy_home_page_amc_logo).getConstantState(),
				((ImageView) main.findViewById(R.id.networkLogoImageView)).getDrawable().getConstantState());
		ImageView tuneIn = main.findViewById(R.id.tuneInImageView);
		assertEquals(android.view.View.VISIBLE, tuneIn.getVisibility());
		assertSame(main.getDrawable(R.drawable.dy_home_page_twd_sunday9_8c_2x).getConstantState(),
				tuneIn.getDrawable().getConstantState());
		// With this network the tune-in image shows and the first text stays empty.
		assertEquals("", tuneInText(0));
	}

	@Test
	public void foxTuneInDependsOnCountry() throws Exception {
		ALAppController.tvNetwork = ALAppController.TVNetwork.FOX;
		// A UK device country gives a day-and-time line; a US one gives a generic line, as the
		// second half of the test shows.
		Locale.setDefault(Locale.UK);
		startList(2);
		assertSame(main.getDrawable(R.drawable.dy_home_page_fox_logo).getConstantState(),
				((ImageView) main.findViewById(R.id.networkLogoImageView)).getDrawable().getConstantState());
		assertEquals("SEASON 8", tuneInText(0));
		assertEquals("MONDAYS 9PM", tuneInText(1));

		// The first activity is destroyed before a second one is started, so the texts are worked
		// out again under the new locale.
		controller.pause().stop().destroy();
		Locale.setDefault(Locale.US);
		startList(2);
		assertEquals("SEASON 8", tuneInText(0));
		assertEquals("CHECK LOCAL LISTINGS", tuneInText(1));
	}

	@Test
	public void fearYourselfTuneInIsPastTheLaterDateCutOff() throws Exception {
		ALAppController.fearYourself = true;
		// A Polish locale gives Polish texts; per the test name, the second text depends on the
		// later date cut-off having passed.
		Locale.setDefault(new Locale("pl", "PL"));
		startList(2);
		assertEquals("SEZON 3B", tuneInText(0));
		assertEquals("JUŻ WKRÓTCE", tuneInText(1));
	}

	String tuneInText(int n) {
		return ((TextView) main.findViewById(n == 0 ? R.id.tuneInTextView0 : R.id.tuneInTextView1)).getText().toString();
	}
}
