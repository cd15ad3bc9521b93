/*
 * Robolectric tests of EyesAndMouthFragment. A blank 600x600 photo is put over NewPhotoActivity's
 * first screen, a mark is dragged while a loupe shows, and the Next button offers two buttons
 * whose choice replaces the screen with EffectsFragment. setUp grants camera and storage, sets
 * showFTWD and puts effectsToShow at -1, so each choice's write of 0 or 1 can be seen; tearDown
 * sets it back to 0. The face points are checked in view pixels, then in photo pixels after the
 * choice, then after a parcel trip through NewPhotoTest.savedState.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.model.FaceVectors;

/** Marking the eyes and mouth on a photo, then the TWD / FTWD choice. */
@RunWith(RobolectricTestRunner.class)
public class EyesAndMouthTest {
	private NewPhotoActivity activity;
	private View screen;

	/** A 600x600 photo in EyesAndMouthFragment over the camera, as a capture leaves it. */
	@Before
	public void setUp() {
		ALAppController.showFTWD = true;
		ALAppController.effectsToShow = -1;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
		activity.setCurrentBitmap(Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565));
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, new EyesAndMouthFragment())
				.addToBackStack(null).commit();
		idle();
		// Later lookups run inside the fragment's root view.
		screen = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	/** ButterKnife's clicks stay off for every view (its flag is static) until the next main-loop turn. */
	@After
	public void tearDown() {
		idle();
		ALAppController.effectsToShow = 0;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void choose(int buttonId, Class<?> expected) {
		// btn_next must reveal showSelectView first. The choice button then gets a down and an up
		// at (1, 1), inside its bounds, through dispatchTouchEvent rather than performClick.
		screen.findViewById(R.id.btn_next).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.showSelectView).getVisibility());
		View button = screen.findViewById(buttonId);
		touch(button, MotionEvent.ACTION_DOWN, 1, 1);
		touch(button, MotionEvent.ACTION_UP, 1, 1);
		// idle runs the transaction the choice commits before the top fragment is checked.
		idle();
		assertTrue(expected.isInstance(activity.getFragmentManager().findFragmentById(android.R.id.content)));
	}

	@Test
	public void dragMovesLeftEyeAndTwdOpensEffectsWithItScaled() {
		EyesAndMouthView marks = (EyesAndMouthView) screen.findViewById(R.id.eyes_and_mouth_touch_view);
		int w = marks.getWidth();
		int h = marks.getHeight();
		assertTrue(w > 0 && h > 0);
		// The defaults are fractions of the view: eyes at 35% and 65% across and 40% down, mouth
		// at 50% across and 70% down, each truncated to int.
		assertEquals(new Point((int) (0.35f * w), (int) (0.40f * h)), marks.getLeftEyePoint());
		assertEquals(new Point((int) (0.65f * w), (int) (0.40f * h)), marks.getRightEyePoint());
		assertEquals(new Point((int) (0.50f * w), (int) (0.70f * h)), marks.getMouthPoint());
		for (int i = 0; i < 3; i++) {
			// The mark view's first three children, one for each point, are visible from the
			// start.
			assertEquals(View.VISIBLE, ((ViewGroup) marks).getChildAt(i).getVisibility());
		}

		View loupe = screen.findViewById(R.id.loupe_view);
		Point eye = marks.getLeftEyePoint();
		// A down on the eye shows the loupe and it stays through the move; the up hides it and
		// leaves the eye at the up's point.
		touch(marks, MotionEvent.ACTION_DOWN, eye.x, eye.y);
		assertEquals(View.VISIBLE, loupe.getVisibility());
		touch(marks, MotionEvent.ACTION_MOVE, eye.x + 30, eye.y + 40);
		assertEquals(View.VISIBLE, loupe.getVisibility());
		touch(marks, MotionEvent.ACTION_UP, eye.x + 30, eye.y + 40);
		assertEquals(View.INVISIBLE, loupe.getVisibility());
		assertEquals(new Point(eye.x + 30, eye.y + 40), marks.getLeftEyePoint());

		choose(R.id.TWDButton, EffectsFragment.class);
		// TWD writes 0 over the -1 from setUp.
		assertEquals(0, ALAppController.effectsToShow);
		FaceVectors vectors = activity.getCurrentFaceVectors();
		// Both coordinates are scaled by 600 / h, the photo size over the view height, multiplying
		// first in int: with h = 1200 a view point (300, 520) becomes (150, 260).
		assertEquals(new Point((eye.x + 30) * 600 / h, (eye.y + 40) * 600 / h), vectors.leftEye);

		// The points outlive the activity in its saved state.
		FaceVectors kept = (FaceVectors) NewPhotoTest.savedState(activity).getSerializable("coordinates");
		assertEquals(vectors.leftEye, kept.leftEye);
		assertEquals(vectors.mouth, kept.mouth);
	}

	@Test
	public void ftwdChoiceSetsEffectsToShowOne() {
		choose(R.id.FTWDButton, EffectsFragment.class);
		assertEquals(1, ALAppController.effectsToShow);
	}
}
