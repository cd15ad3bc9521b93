package ly.appt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ly.appt.newphoto.LoupeView;

/**
 * The touch layer over EyesAndMouthFragment's photo: a marker to drag for the left eye, the right
 * eye and the mouth, and for the ears while they are enabled. The photo itself is shown by the
 * sibling preview_image, which has this view's size and place, and the sibling loupe_view shows
 * the spot under a marker while it is dragged. Points are marker centres in this view's pixels.
 */
public class EyesAndMouthView extends FrameLayout {
	private final int mMarkerSize;
	private final ImageView mLeftEye;
	private final ImageView mRightEye;
	private final ImageView mMouth;
	private final ImageView mLeftEar;
	private final ImageView mRightEar;
	private LoupeView mLoupe;

	public EyesAndMouthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarkerSize = (int) (40 * getResources().getDisplayMetrics().density);
		mLeftEye = addMarker(R.drawable.marker_left_eye);
		mRightEye = addMarker(R.drawable.marker_right_eye);
		mMouth = addMarker(R.drawable.marker_mouth);
		mLeftEar = addMarker(R.drawable.marker_left_ear);
		mRightEar = addMarker(R.drawable.marker_right_ear);
		setEarsEnabled(false);
	}

	/**
	 * Each marker keeps its own last touch, so two fingers can drag two markers.
	 */
	private ImageView addMarker(int resId) {
		ImageView marker = new ImageView(getContext());
		marker.setImageResource(resId);
		marker.setOnTouchListener(new OnTouchListener() {
			private float mLastX;
			private float mLastY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						mLastX = event.getRawX();
						mLastY = event.getRawY();
						mLoupe.attachTo(view, R.drawable.loupe_reticule);
						break;
					case MotionEvent.ACTION_MOVE:
						// Screen coordinates, since the marker moves under the finger.
						view.setX(view.getX() + event.getRawX() - mLastX);
						view.setY(view.getY() + event.getRawY() - mLastY);
						mLastX = event.getRawX();
						mLastY = event.getRawY();
						mLoupe.attachTo(view, R.drawable.loupe_reticule);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mLoupe.release();
						break;
				}
				return true;
			}
		});
		addView(marker, new LayoutParams(mMarkerSize, mMarkerSize));
		return marker;
	}

	/**
	 * The markers start at fixed fractions of the photo: eyes level at 40% of the height, the mouth
	 * below them and the ears wide of them.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		moveCentre(mLeftEye, 0.35f * w, 0.40f * h);
		moveCentre(mRightEye, 0.65f * w, 0.40f * h);
		moveCentre(mMouth, 0.50f * w, 0.70f * h);
		moveCentre(mLeftEar, 0.15f * w, 0.45f * h);
		moveCentre(mRightEar, 0.85f * w, 0.45f * h);
	}

	private void moveCentre(View marker, float x, float y) {
		marker.setX(x - mMarkerSize / 2f);
		marker.setY(y - mMarkerSize / 2f);
	}

	private Point centreOf(View marker) {
		return new Point((int) (marker.getX() + mMarkerSize / 2f), (int) (marker.getY() + mMarkerSize / 2f));
	}

	public void setEarsEnabled(boolean enabled) {
		mLeftEar.setVisibility(enabled ? VISIBLE : GONE);
		mRightEar.setVisibility(enabled ? VISIBLE : GONE);
	}

	/**
	 * Shows the photo in the sibling preview_image and hands it to the sibling loupe_view.
	 */
	public void setPreviewImageBitmap(Bitmap bitmap) {
		View parent = (View) getParent();
		ImageView previewImage = (ImageView) parent.findViewById(R.id.preview_image);
		mLoupe = (LoupeView) parent.findViewById(R.id.loupe_view);
		previewImage.setImageBitmap(bitmap);
		mLoupe.setPreviewImage(bitmap, previewImage);
	}

	public Point getLeftEyePoint() {
		return centreOf(mLeftEye);
	}

	public Point getRightEyePoint() {
		return centreOf(mRightEye);
	}

	public Point getMouthPoint() {
		return centreOf(mMouth);
	}

	/**
	 * Null while the ears are disabled; FaceVectors then leaves them out.
	 */
	public Point getLeftEarPoint() {
		return mLeftEar.getVisibility() == VISIBLE ? centreOf(mLeftEar) : null;
	}

	public Point getRightEarPoint() {
		return mRightEar.getVisibility() == VISIBLE ? centreOf(mRightEar) : null;
	}
}
