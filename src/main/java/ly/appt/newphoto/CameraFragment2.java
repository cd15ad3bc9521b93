package ly.appt.newphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

/**
 * CameraFragment's job on the camera2 API: previews the active camera (front first) in a
 * TextureView, captures a JPEG through an ImageReader or picks one from the gallery, and hands the
 * square bitmap to EyesAndMouthFragment through NewPhotoActivity. Camera callbacks run on the main
 * thread.
 */
public class CameraFragment2 extends LargeViewFragment {
	private static final String TAG = CameraFragment2.class.getSimpleName();
	private static final int SELECT_IMAGE = 1;
	@BindView(R.id.cameraFragment2)
	FrameLayout cameraFragment2;
	@BindView(R.id.btn_photo_capture2)
	ImageButton mButtonPhotoCapture;
	@BindView(R.id.btn_back2)
	ImageButton mBackButton;
	@BindView(R.id.btn_photo_flip_camera2)
	ImageButton mButtonFlipCamera;
	@BindView(R.id.btn_gallery2)
	ImageButton mButtonGallery;
	@BindView(R.id.view_window2)
	View mPictureBox;
	private final Handler mHandler = new Handler();
	private TextureView mTextureView;
	private CameraManager mCameraManager;
	String mActiveCameraId;
	private CameraCharacteristics mCharacteristics;
	CameraDevice mCameraDevice;
	private CameraCaptureSession mSession;
	private Surface mPreviewSurface;
	private ImageReader mImageReader;

	private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			openCamera();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	};

	private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			// A camera that finishes opening after a pause or a flip is no longer wanted.
			if (!isResumed() || !camera.getId().equals(mActiveCameraId)) {
				camera.close();
				return;
			}
			mCameraDevice = camera;
			startPreview();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			camera.close();
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			Log.e(TAG, "Camera " + camera.getId() + " error " + error);
			camera.close();
		}
	};

	private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			Image image = reader.acquireNextImage();
			ByteBuffer buffer = image.getPlanes()[0].getBuffer();
			byte[] data = new byte[buffer.remaining()];
			buffer.get(data);
			image.close();
			onPictureTaken(data);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camera2, container, false);
		ButterKnife.bind(this, view);
		mTextureView = (TextureView) view.findViewById(R.id.texture2);
		mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
		mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
		try {
			String[] cameraIds = mCameraManager.getCameraIdList();
			// The flip button only shows when the device reports at least two cameras.
			mButtonFlipCamera.setVisibility(cameraIds.length <= 1 ? View.GONE : View.VISIBLE);
			if (cameraIds.length > 0) {
				mActiveCameraId = getCameraId(CameraCharacteristics.LENS_FACING_FRONT, cameraIds[0]);
			} else {
				// With no camera at all, the capture control is hidden and the gallery opens at once.
				mButtonPhotoCapture.setVisibility(View.INVISIBLE);
				galleryClicked();
			}
		} catch (CameraAccessException e) {
			Log.e(TAG, "Could not list the cameras", e);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		openCamera();

		// The flag is consumed once here and closes the whole activity.
		if (NewPhotoActivity.shouldGoHome) {
			NewPhotoActivity.shouldGoHome = false;
			getActivity().finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		closeCamera();
	}

	/**
	 * Returns the first camera with the given LENS_FACING, or fallbackId when there is none.
	 */
	private String getCameraId(int facing, String fallbackId) throws CameraAccessException {
		for (String id : mCameraManager.getCameraIdList()) {
			if (mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) == facing) {
				return id;
			}
		}
		return fallbackId;
	}

	/**
	 * Closes any open camera and opens the active one. Until the preview's texture is available
	 * this does nothing more; onSurfaceTextureAvailable then calls it again.
	 */
	private void openCamera() {
		closeCamera();
		if (mActiveCameraId == null || !mTextureView.isAvailable()) {
			return;
		}
		try {
			mCharacteristics = mCameraManager.getCameraCharacteristics(mActiveCameraId);
			// The largest JPEG size the camera lists; 640x480 when it reports no stream map.
			Size size = new Size(640, 480);
			StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			if (map != null) {
				for (Size jpegSize : map.getOutputSizes(ImageFormat.JPEG)) {
					if (jpegSize.getWidth() * jpegSize.getHeight() > size.getWidth() * size.getHeight()) {
						size = jpegSize;
					}
				}
			}
			mImageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 1);
			mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mHandler);
			mCameraManager.openCamera(mActiveCameraId, mStateCallback, mHandler);
		} catch (CameraAccessException | SecurityException e) {
			Log.e(TAG, "Could not open camera " + mActiveCameraId, e);
		}
	}

	/**
	 * One session feeds both the preview and the ImageReader; the preview repeats until the camera
	 * closes.
	 */
	private void startPreview() {
		final Surface surface = new Surface(mTextureView.getSurfaceTexture());
		mPreviewSurface = surface;
		try {
			mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
					new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					// The camera may have closed while the session was being configured.
					if (mCameraDevice == null) {
						return;
					}
					mSession = session;
					try {
						CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
						builder.addTarget(surface);
						session.setRepeatingRequest(builder.build(), null, mHandler);
					} catch (CameraAccessException e) {
						Log.e(TAG, "Could not start the preview", e);
					}
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					Log.e(TAG, "Could not configure the camera session");
				}
			}, mHandler);
		} catch (CameraAccessException e) {
			Log.e(TAG, "Could not start the preview", e);
		}
	}

	/**
	 * Closing the camera also closes its session.
	 */
	private void closeCamera() {
		mSession = null;
		if (mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
		if (mPreviewSurface != null) {
			mPreviewSurface.release();
			mPreviewSurface = null;
		}
		if (mImageReader != null) {
			mImageReader.close();
			mImageReader = null;
		}
	}

	/**
	 * The JPEG is turned upright by the sensor's orientation, counted against the display's rotation
	 * in the direction the lens faces, then cropped square as CameraFragment does.
	 */
	void onPictureTaken(byte[] data) {
		int sensorOrientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		int displayRotation = 90 * getActivity().getWindowManager().getDefaultDisplay().getRotation();
		boolean front = mCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
		float degrees = (sensorOrientation + (front ? -displayRotation : displayRotation) + 360) % 360;
		Bitmap bitmap = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(degrees, data);
		addNextFragment(bitmap);
	}

	@OnClick(R.id.btn_gallery2)
	public void galleryClicked() {
		try {
			// ACTION_PICK is tried first. If nothing handles it, a chooser offers GET_CONTENT with
			// the same PICK intent as an extra choice.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_IMAGE);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent2.setType("image/*");
			Intent chooser = Intent.createChooser(intent, getString(R.string.select_source));
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent2});
			startActivityForResult(chooser, SELECT_IMAGE);
		}
	}

	@OnClick(R.id.btn_back2)
	public void backClicked() {
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
			try {
				// Marks this image as coming from the gallery. takePicture sets the flag true.
				ALAppController.isImageCaptured = false;
				InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
				byte[] bytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(inputStream);
				Bitmap bitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(bytes);
				// -1 means the orientation is unknown
				int orientation = Math.max(CameraFragment.getOrientation(getActivity(), data.getData()), 0);
				addNextFragment(CameraFragment.rotateBitmap(bitmap, orientation));
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
			}
		}
	}

	/**
	 * As in CameraFragment: the fragment is added on top and put on the back stack, so Back returns
	 * to this camera screen.
	 */
	private void addNextFragment(Bitmap bitmap) {
		((NewPhotoActivity) getActivity()).setCurrentBitmap(bitmap);

		getFragmentManager().beginTransaction().add(android.R.id.content,
				new EyesAndMouthFragment()).addToBackStack(CameraFragment2.class.getName()).commit();
	}

	@OnClick(R.id.btn_photo_capture2)
	public void takePicture() {
		try {
			// Touches are blocked so a second tap cannot start another capture; EyesAndMouthFragment
			// lets them through again.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			builder.addTarget(mImageReader.getSurface());
			mSession.capture(builder.build(), null, mHandler);
			ALAppController.isImageCaptured = true;
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.",
					Toast.LENGTH_LONG).show();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	@OnClick(R.id.btn_photo_flip_camera2)
	public void flipCamera() {
		try {
			// Toggles facing: a back camera switches to front, and any other camera switches to
			// back. openCamera closes the current one first.
			int facing = mCameraManager.getCameraCharacteristics(mActiveCameraId).get(CameraCharacteristics.LENS_FACING);
			int cameraToUse = facing == CameraCharacteristics.LENS_FACING_BACK ? CameraCharacteristics.LENS_FACING_FRONT
					: CameraCharacteristics.LENS_FACING_BACK;
			mActiveCameraId = getCameraId(cameraToUse, mActiveCameraId);
			openCamera();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();
		}
	}
}
