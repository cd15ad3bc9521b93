/*
 * Feeds hand-built two-finger MotionEvents to a RotateGestureDetector and records each onRotate
 * call's angle and focus point. The tests check the reported angle and the midpoint focus, and
 * check that a turn across the ±180 degree line is reported the short way round.
 */
package ly.appt;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotateGestureDetectorTest {

	/**
	 * Each entry is {degrees, focusX, focusY}, in call order; the listener returns true for every
	 * call.
	 */
	final List<float[]> rotations = new ArrayList<>();
	final RotateGestureDetector detector = new RotateGestureDetector(
			new RotateGestureDetector.SimpleOnRotateGestureDetector() {
				@Override
				public boolean onRotate(float degrees, float focusX, float focusY) {
					rotations.add(new float[] { degrees, focusX, focusY });
					return true;
				}
			});

	/** Two fingers at (x0, y0) and (x1, y1). */
	void twoFingers(int action, float x0, float y0, float x1, float y1) {
		PointerProperties[] properties = { new PointerProperties(), new PointerProperties() };
		// Pointer ids must differ; the first pointer keeps the default id of 0.
		properties[1].id = 1;
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		// Pointer count 2, meta and button state 0, x and y precision 1, then device id, edge
		// flags, source and flags all 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		detector.onTouchEvent(event);
		// Obtained events come from a shared pool, so each is recycled once the detector has seen
		// it.
		event.recycle();
	}

	@Test
	public void quarterTurnReportsItsAngleAndMidpoint() {
		// Pointer index 1 in the action's high bits marks the second finger as the one going down;
		// this fixes the starting line between the fingers at 0 degrees.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// The second finger goes from straight right of the first to down-right of it: 45 degrees
		// clockwise on screen.
		twoFingers(MotionEvent.ACTION_MOVE, 100, 100, 200, 200);
		assertEquals(1, rotations.size());
		assertEquals(45, rotations.get(0)[0], 1e-3);
		// The focus is the midpoint of the fingers after the move: (100 + 200) / 2 = 150 on both
		// axes.
		assertEquals(150, rotations.get(0)[1], 1e-3);
		assertEquals(150, rotations.get(0)[2], 1e-3);
	}

	@Test
	public void turnAcrossTheLeftAxisWrapsToTheShortWay() {
		// From 170 degrees to -170 degrees is 20 degrees on, not 340 back.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				0, 0, (float) Math.cos(Math.toRadians(170)) * 100, (float) Math.sin(Math.toRadians(170)) * 100);
		twoFingers(MotionEvent.ACTION_MOVE,
				0, 0, (float) Math.cos(Math.toRadians(-170)) * 100, (float) Math.sin(Math.toRadians(-170)) * 100);
		// The raw difference, -170 - 170, is -340; the expected 20 is that plus 360.
		assertEquals(20, rotations.get(0)[0], 1e-3);
	}
}
