package ly.appt;

import android.view.MotionEvent;

/**
 * Two-finger rotation. While two or more fingers are down, each move reports the change in the
 * angle of the line from the first finger to the second since the last move, in degrees
 * (clockwise on screen is positive, always within -180..180), with the midpoint of the two
 * fingers as the focus.
 */
public class RotateGestureDetector {

	public interface OnRotateListener {
		boolean onRotate(float degrees, float focusX, float focusY);
	}

	/**
	 * A listener that ignores every rotation; extend it to handle some.
	 */
	public static class SimpleOnRotateGestureDetector implements OnRotateListener {
		@Override
		public boolean onRotate(float degrees, float focusX, float focusY) {
			return false;
		}
	}

	private final OnRotateListener listener;
	private boolean hasAngle = false;
	private float lastAngle;

	public RotateGestureDetector(OnRotateListener listener) {
		this.listener = listener;
	}

	/**
	 * A finger going down or up starts over: the angle is taken afresh while two or more fingers
	 * stay down.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getPointerCount() < 2 || (action != MotionEvent.ACTION_MOVE
				&& action != MotionEvent.ACTION_POINTER_DOWN)) {
			hasAngle = false;
			return true;
		}
		float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
		if (hasAngle && action == MotionEvent.ACTION_MOVE) {
			float degrees = angle - lastAngle;
			if (degrees > 180)
				degrees -= 360;
			else if (degrees < -180)
				degrees += 360;
			listener.onRotate(degrees, (event.getX(0) + event.getX(1)) / 2,
					(event.getY(0) + event.getY(1)) / 2);
		}
		lastAngle = angle;
		hasAngle = true;
		return true;
	}
}
