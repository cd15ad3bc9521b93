/*
 * Drives NewPhotoActivity under Robolectric with native graphics through its two save paths: a
 * fresh face handed over as a bitmap plus face vectors, and a photo opened by its dir path from
 * the intent. Each test clicks Save, waits until the activity is finishing, and then checks the
 * RESULT_OK code and the dirs that DataManager lists. oldDir, made before each test, is the
 * reference point for those listings.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;

import com.apptly.glJni.FrameGL10;

import java.io.File;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.blazar.AppModelFactory;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.PhotoDirs;
import ly.appt.deadyourself.effects.Filter003;
import ly.appt.model.FaceVectors;

/** The effects screen's Save keeps the edit as a new photo dir, or over the opened one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
	File oldDir;

	@Before
	public void makePhoto() throws Exception {
		DataManager.mkdirsForUserData();
		// Kept so the tests can compare DataManager's listing against it: the first test expects
		// it after the new dir, the second expects it to be the only dir.
		oldDir = PhotoDirs.make("1000000000000", Color.GREEN);
	}

	@Test
	public void saveNewFaceAddsNewestDir() throws Exception {
		NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
		Bitmap face = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.BLUE);
		// What EyesAndMouthFragment hands on when Next is tapped.
		activity.setCurrentBitmap(face);
		// All three points lie inside the 48 x 48 face bitmap above.
		activity.setCurrentFaceVectors(new FaceVectors(new Point(16, 16), new Point(32, 16), new Point(24, 36)));
		EffectsFragment effects = new EffectsFragment();
		activity.setEffectsFragment(effects);
		activity.getFragmentManager().beginTransaction().replace(android.R.id.content, effects).commit();
		// Runs the pending fragment transaction so the fragment's view and model exist before they
		// are used below.
		shadowOf(Looper.getMainLooper()).idle();
		// The first frame writes the new face into the working dir; GL never draws by itself here.
		GL10 gl = new FrameGL10(effects.getModel().getEngine().getGl2jniLib());
		effects.mGlView.onSurfaceChanged(gl, 48, 48);
		effects.mGlView.onDrawFrame(gl);

		activity.findViewById(R.id.buttonSave).performClick();
		// The checks below only hold once the activity finishes, so the test waits for isFinishing
		// instead of asserting right after the click.
		PhotoDirs.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		File[] dirs = DataManager.getAllImageDirs();
		// Two dirs, with the new one first and oldDir second, so the listing puts the newer dir
		// ahead.
		assertEquals(2, dirs.length);
		assertEquals(oldDir, dirs[1]);
		// Blue proves the saved face is the bitmap set on the activity, not the green face of
		// oldDir.
		PhotoDirs.assertColour(Color.BLUE, BitmapFactory.decodeFile(new File(dirs[0], "face.png").getPath()));
		assertTrue(new File(dirs[0], "FaceCoordinates.txt").isFile());
	}

	@Test
	public void saveOpenedPhotoWritesOverItsDir() throws Exception {
		Intent intent = new Intent(ApptlyApplication.context(), NewPhotoActivity.class)
				.putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, oldDir.getPath());
		NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// No effect file exists yet, so the effect loaded after Save must come from this save.
		assertFalse(new File(oldDir, "effect").exists());
		// A filter picked on the filter tab.
		activity.mEffectsFragment.onEffectClick(new Filter003(), null);

		activity.findViewById(R.id.buttonSave).performClick();
		PhotoDirs.waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Still exactly one dir, equal to oldDir, so saving an opened photo adds none.
		assertEquals(Arrays.asList(oldDir), Arrays.asList(DataManager.getAllImageDirs()));
		assertTrue(AppModelFactory.load(activity, oldDir.getPath()).getEffect() instanceof Filter003);
		// The face stays green, so only the effect was written and the picture was not replaced.
		PhotoDirs.assertColour(Color.GREEN, BitmapFactory.decodeFile(new File(oldDir, "face.png").getPath()));
	}
}
