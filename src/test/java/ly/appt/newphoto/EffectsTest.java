/*
 * Robolectric tests, with native graphics, that drive NewPhotoActivity's effects screen with a
 * drawn face and check the renderer state, the picker rows and the files written. newFace builds
 * the activity, gives it a bitmap and the eye and mouth points, and commits an EffectsFragment.
 * Every test then calls frame, which sends a 512x512 surface and one draw through the renderer's
 * FrameGL10 and idles. pick, click and drag act on views and idle 300 ms so posted work runs, and
 * until repeats frames for work that finishes on a later frame. The renderer is read through the
 * fragment's model and engine.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.apptly.glJni.FrameGL10;
import com.apptly.glJni.GL2JNILib;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.FaceVectors;

/**
 * Native graphics mode makes Bitmap, Canvas and JPEG/PNG coding real, so the pixels newFace draws
 * can be read back from face.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

	/**
	 * Runs both before and after each test because these statics outlive a test: effect set 0, the
	 * prop tutorial marked as not shown, and the user-data directories requested again so file
	 * writes have a place to go.
	 */
	@Before
	@After
	public void reset() {
		ALAppController.effectsToShow = 0;
		ALAppController.setShowPropTutorial(false);
		DataManager.mkdirsForUserData();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A new face as EyesAndMouthFragment hands it on: picture, points, then the effects screen. */
	static NewPhotoActivity newFace() {
		NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
		// A 512x512 blue square with a yellow oval, black eye dots at (180, 200) and (330, 200)
		// and a red mouth bar around (256, 380); the points passed below sit on those marks, which
		// newFaceWritesItsFiles samples in face.png.
		Bitmap face = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		canvas.drawColor(Color.BLUE);
		Paint paint = new Paint();
		paint.setColor(Color.YELLOW);
		canvas.drawOval(96, 48, 416, 480, paint);
		paint.setColor(Color.BLACK);
		canvas.drawCircle(180, 200, 24, paint);
		canvas.drawCircle(330, 200, 24, paint);
		paint.setColor(Color.RED);
		canvas.drawRect(200, 360, 312, 400, paint);
		activity.setCurrentBitmap(face);
		// Only the first, third and fifth points are set; the two nulls come out as the trailing 0
		// 0 lines of FaceCoordinates.txt.
		activity.setCurrentFaceVectors(new FaceVectors(new Point(180, 200), null,
				new Point(330, 200), null, new Point(256, 380)));
		EffectsFragment fragment = new EffectsFragment();
		// The activity is given the fragment before the commit, so mEffectsFragment, which frame
		// and renderer read, points at it.
		activity.setEffectsFragment(fragment);
		activity.getFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).addToBackStack(null).commit();
		// idle(0) runs the pending commit without moving the clock, so the fragment's views exist
		// on return.
		idle(0);
		return activity;
	}

	/** Lays out a frame of the GL view through the GL10 stand-in, then lets posts run. */
	static void frame(NewPhotoActivity activity) {
		EffectsFragment fragment = activity.mEffectsFragment;
		GL2JNILib renderer = fragment.getModel().getEngine().getGl2jniLib();
		FrameGL10 gl = new FrameGL10(renderer);
		// onSurfaceChanged comes before onDrawFrame, in the order a GL thread calls them; here
		// both run on the test thread with a fixed 512x512 size.
		fragment.mGlView.onSurfaceChanged(gl, 512, 512);
		fragment.mGlView.onDrawFrame(gl);
		idle(300);
	}

	static GL2JNILib renderer(NewPhotoActivity activity) {
		return activity.mEffectsFragment.getModel().getEngine().getGl2jniLib();
	}

	/** Draws frames and lets posts and threads run until the condition holds (10 s at most). */
	static void until(NewPhotoActivity activity, BooleanSupplier condition) throws Exception {
		// The deadline is wall-clock time, not looper time, so work off the main thread gets real
		// time to finish; the closing assert turns a timeout into a failure instead of a quiet
		// return.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			frame(activity);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The picker rows' modes, and the modes of the rows showing the selection mark. */
	static List<Integer> rows(NewPhotoActivity activity, boolean markedOnly) {
		// Walks the picker's container in display order. Each row reports getEffectMode(true), so
		// the eye tab reads 101 to 109 and the props tab 301 to 336 below. With markedOnly, only
		// rows whose selectionView is VISIBLE are kept.
		EffectsHorizontalScrollView picker = activity.findViewById(R.id.detail_scroll_view);
		List<Integer> modes = new ArrayList<>();
		for (int i = 0; i < picker.getContainer().getChildCount(); i++) {
			EffectView row = (EffectView) picker.getContainer().getChildAt(i);
			if (!markedOnly || row.findViewById(R.id.selectionView).getVisibility() == View.VISIBLE)
				modes.add(row.getEffect().getEffectMode(true));
		}
		return modes;
	}

	static void pick(NewPhotoActivity activity, int mode) {
		EffectsHorizontalScrollView picker = activity.findViewById(R.id.detail_scroll_view);
		for (int i = 0; i < picker.getContainer().getChildCount(); i++) {
			EffectView row = (EffectView) picker.getContainer().getChildAt(i);
			// The overlay of each matching row is clicked, not the row itself; a mode with no row
			// clicks nothing, and the caller's asserts then fail.
			if (row.getEffect().getEffectMode(true) == mode)
				row.findViewById(R.id.overlay).performClick();
		}
		idle(300);
	}

	static void click(NewPhotoActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle(300);
	}

	static void touch(View view, int action, float x, float y) {
		// Down time 0 with the current uptime as event time; the event is recycled after dispatch
		// because obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** One finger from (x, y) by (dx, dy) on the face, in five moves. */
	static void drag(NewPhotoActivity activity, float x, float y, float dx, float dy) {
		// Each move adds a fifth of the distance: from (100, 100) by (30, 0) it passes x 106, 112,
		// 118, 124 and 130 before the up at 130.
		View view = activity.mEffectsFragment.mGlView;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 5; i++)
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle(300);
	}

	static int visibility(NewPhotoActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void newFaceWritesItsFiles() throws Exception {
		NewPhotoActivity activity = newFace();
		frame(activity);
		File dir = new File(DataManager.getWorkingImagePath());
		assertTrue(new File(dir, "effect").length() > 0);
		// The y values are flipped against the 512 height: 512 - 200 = 312 for the eyes and 512 -
		// 380 = 132 for the mouth, while x stays as given.
		assertEquals("180 312\n330 312\n256 132\n0 0\n0 0\n",
				new String(Files.readAllBytes(new File(dir, "FaceCoordinates.txt").toPath())));
		Bitmap saved = BitmapFactory.decodeFile(new File(dir, "face.png").getPath());
		// The eye and mouth pixels read back at their drawn coordinates, so face.png keeps the
		// marks where newFace put them.
		assertEquals(Color.BLACK, saved.getPixel(180, 200));
		assertEquals(Color.RED, saved.getPixel(256, 380));
	}

	@Test
	public void eyeTabPicksAndEditsEyes() throws Exception {
		NewPhotoActivity activity = newFace();
		frame(activity);
		// Eye mode n shows as row 100 + n, and the single marked row matches the eye mode the
		// renderer starts with.
		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 108, 109), rows(activity, false));
		assertEquals(Arrays.asList(100 + renderer(activity).getDeadYourselfMode(0)), rows(activity, true));

		pick(activity, 109);
		// Picking 109 sets eye mode 9 in slot 0 and moves the mark to that row alone.
		assertEquals(9, renderer(activity).getDeadYourselfMode(0));
		assertEquals(Arrays.asList(109), rows(activity, true));

		// Picking it again edits it; apply without a move leaves edit mode.
		pick(activity, 109);
		assertEquals(View.VISIBLE, visibility(activity, R.id.edit_control_view));
		click(activity, R.id.edit_apply_button);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.edit_control_view));

		// Apply after a move keeps the edit and leaves on a later frame.
		pick(activity, 109);
		drag(activity, 100, 100, 30, 0);
		click(activity, R.id.edit_apply_button);
		assertEquals(View.VISIBLE, visibility(activity, R.id.edit_control_view));
		// until draws frames while waiting; plain idling would never call the GL draw.
		until(activity, () -> visibility(activity, R.id.edit_control_view) == View.INVISIBLE);

		// Back cancels the edit and stays on the screen.
		pick(activity, 109);
		assertEquals(View.VISIBLE, visibility(activity, R.id.edit_control_view));
		// Back is pressed against a settled model, after the pick's processing is done.
		until(activity, () -> !activity.mEffectsFragment.getModel().isProcessing);
		activity.onBackPressed();
		assertEquals(View.INVISIBLE, visibility(activity, R.id.edit_control_view));
		assertFalse(activity.isFinishing());
		// After the cancel, eye mode stays 9: only the edit is dropped, not the pick.
		assertEquals(9, renderer(activity).getDeadYourselfMode(0));
	}

	@Test
	public void fearChoiceListsFearEyes() {
		// effectsToShow 1 swaps the nine eye rows for the four rows 121 to 124; exactly one of
		// them carries the mark.
		ALAppController.effectsToShow = 1;
		NewPhotoActivity activity = newFace();
		frame(activity);
		assertEquals(Arrays.asList(121, 122, 123, 124), rows(activity, false));
		assertEquals(1, rows(activity, true).size());
	}

	@Test
	public void propsTabMovesTheNearerPropAndShowsTheTutorialOnce() throws Exception {
		NewPhotoActivity activity = newFace();
		frame(activity);
		click(activity, R.id.propsImageButton);
		List<Integer> props = rows(activity, false);
		assertEquals(36, props.size());
		assertEquals(301, (int) props.get(0));
		assertEquals(336, (int) props.get(35));

		pick(activity, 303);
		GL2JNILib renderer = renderer(activity);
		// Prop mode 3 goes to slot 2 of getDeadYourselfMode, and the tutorial image appears after
		// this first prop pick.
		assertEquals(3, renderer.getDeadYourselfMode(2));
		assertEquals(Arrays.asList(303), rows(activity, true));
		assertEquals(View.VISIBLE, visibility(activity, R.id.propTutorialImageView));

		// Prop 2 sits two thirds across the face square: a drag there moves it alone.
		float w = activity.mEffectsFragment.getGLViewWidth(), h = activity.mEffectsFragment.getGLViewHeight();
		// The face square is h wide and centred on a view w wide, so its left edge lies (h - w) /
		// 2 left of the view's; h * 2 / 3 on the square minus that offset gives the view x. The
		// expected offsets are the drag divided by h with y negated: dy -20 reads as +20 / h, and
		// prop 1 stays at 0.
		drag(activity, h * 2 / 3 - (h - w) / 2, h / 2, 40, -20);
		assertEquals(40 / h, renderer.getCurrentProp2X(), 1e-4);
		assertEquals(20 / h, renderer.getCurrentProp2Y(), 1e-4);
		assertEquals(0, renderer.getCurrentPropX(), 0);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.propTutorialImageView));
		// The drag hides the tutorial and records it as shown, so a later prop pick after
		// switching tabs leaves it hidden.
		assertTrue(ALAppController.didShowPropTutorial());

		click(activity, R.id.eyeImageButton);
		click(activity, R.id.propsImageButton);
		pick(activity, 307);
		assertEquals(View.INVISIBLE, visibility(activity, R.id.propTutorialImageView));
	}

	@Test
	public void savedPhotoReopensWithItsModesAndProps() throws Exception {
		NewPhotoActivity activity = newFace();
		frame(activity);
		pick(activity, 109);
		click(activity, R.id.propsImageButton);
		pick(activity, 303);
		float w = activity.mEffectsFragment.getGLViewWidth(), h = activity.mEffectsFragment.getGLViewHeight();
		// h / 3 across the square is prop 1's spot, so this drag of (-30, 10) moves prop 1, whose
		// X reads -30 / h.
		drag(activity, h / 3 - (h - w) / 2, h / 2, -30, 10);
		GL2JNILib before = renderer(activity);
		assertEquals(-30 / h, before.getCurrentPropX(), 1e-4);
		click(activity, R.id.buttonSave);
		// Saving ends with the activity finishing, which can take several frames and threads.
		until(activity, activity::isFinishing);

		File saved = DataManager.getAllImageDirs()[0];
		// load_image points a fresh activity at the first saved image directory.
		Intent intent = new Intent(activity, NewPhotoActivity.class).putExtra("load_image", saved.getPath());
		NewPhotoActivity reopened = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
		idle(300);
		frame(reopened);
		GL2JNILib after = renderer(reopened);
		// All four mode slots, prop 1's position (y negated again, 10 becomes -10 / h) and the eye
		// mark come back from the saved directory.
		for (int kind = 0; kind < 4; kind++)
			assertEquals(before.getDeadYourselfMode(kind), after.getDeadYourselfMode(kind));
		assertEquals(-30 / h, after.getCurrentPropX(), 1e-4);
		assertEquals(-10 / h, after.getCurrentPropY(), 1e-4);
		assertEquals(Arrays.asList(109), rows(reopened, true));
	}
}
