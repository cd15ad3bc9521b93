package ly.appt.newphoto;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * CameraFragment's legacy-camera preview. The open camera draws into this view's surface; when
 * setCameraId runs before the surface exists, the preview starts in surfaceCreated.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = Preview.class.getSimpleName();

	private Camera mCamera;
	private boolean mHasSurface;
	private int mMaxHeight = Integer.MAX_VALUE;

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Returns the first camera with the given facing, or fallbackId when there is none.
	 */
	public int getCameraId(int facing, int fallbackId) {
		CameraInfo cameraInfo = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == facing) {
				return i;
			}
		}
		return fallbackId;
	}

	/**
	 * Releases any open camera, opens this one and starts its preview. Throws when the camera
	 * cannot be opened.
	 */
	public void setCameraId(int cameraId) throws IOException {
		releaseCamera();
		mCamera = Camera.open(cameraId);
		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		// The screen is portrait, so the picture turns by the sensor's orientation; the front
		// camera's preview is mirrored, so it turns the other way.
		mCamera.setDisplayOrientation(cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT
				? (360 - cameraInfo.orientation) % 360 : cameraInfo.orientation);
		if (mHasSurface) {
			startPreview();
		}
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * The JPEG goes to callback. Taking a picture stops the preview, so it is started again for when
	 * Back returns to the camera. Throws when no camera is open.
	 */
	public void takePicture(final Camera.PictureCallback callback) {
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				camera.startPreview();
				callback.onPictureTaken(data, camera);
			}
		});
	}

	private void startPreview() throws IOException {
		mCamera.setPreviewDisplay(getHolder());
		mCamera.startPreview();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getMeasuredHeight() > mMaxHeight) {
			setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			try {
				startPreview();
			} catch (IOException e) {
				Log.e(TAG, "Could not start the preview", e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
