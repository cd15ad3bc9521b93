/*
 * Robolectric tests that take NewPhotoActivity from its first screen to EyesAndMouthFragment by
 * each way a photo can arrive: the legacy Camera, camera2, a gallery pick, the device camera app
 * (also across recreation) and a direct gallery launch, plus the permission request that comes
 * first. setUp registers back camera 0 and front camera 1 with both camera APIs, and the
 * DeviceCamera shadow returns the JPEG made by face. ALAppController flags choose the path and are
 * reset before and after each test. Each photo path ends in assertFaceReached, which checks for a
 * 512 square, upright bitmap by two pixels.
 */
package ly.appt.newphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import ly.appt.ALAppController;
import ly.appt.R;

/** The in-app cameras, the gallery, the device camera and the permission request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NewPhotoTest.DeviceCamera.class)
public class NewPhotoTest {

	/** Robolectric's legacy camera with a device's picture: the test's JPEG instead of none. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Set by a test before the shutter; every legacy picture is delivered as these bytes,
		 * whatever the shadow would produce.
		 */
		static byte[] jpeg;
		/**
		 * The last shadow that started a preview, so a test can reach its preview display and
		 * state; setUp clears it.
		 */
		static DeviceCamera previewing;

		@Implementation
		protected void startPreview() {
			super.startPreview();
			previewing = this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpegCallback) {
			// The shutter and raw callbacks reach the shadow unchanged; only the JPEG callback is
			// wrapped, so it gets jpeg and drops the shadow's data.
			super.takePicture(shutter, raw, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					jpegCallback.onPictureTaken(jpeg, camera);
				}
			});
		}
	}

	/**
	 * The gallery result's URI; pick registers an input stream for it on the content resolver.
	 */
	private final Uri picked = Uri.parse("content://media/external/images/media/7");

	/** The AMC settings, before and after each test. */
	private static void defaults() {
		// With all four false, start opens CameraFragment2; notUseCamera2 true switches to
		// CameraFragment, and launchDeviceCamera or shouldLaunchPhotoGallery send the photo
		// through another app.
		ALAppController.notUseCamera2 = false;
		ALAppController.launchDeviceCamera = false;
		ALAppController.shouldLaunchPhotoGallery = false;
		ALAppController.isImageCaptured = false;
	}

	@Before
	public void setUp() {
		defaults();
		// A shadow from an earlier test would otherwise still be held here.
		DeviceCamera.previewing = null;
		// Camera 0 looks back, camera 1 at the user, each on a sensor turned as on most phones.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
	}

	/** ButterKnife's clicks stay off for every view (its flag is static) until the next main-loop turn. */
	@After
	public void tearDown() {
		idle(0);
		defaults();
	}

	private static void addCamera(int id, int facing, int orientation) {
		// Each camera goes to both the legacy ShadowCamera and camera2's CameraManager with the
		// same facing and orientation, so either fragment sees ids 0 and 1 alike; LENS_FACING is
		// mapped from the legacy facing constant.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = shadowOf(characteristics);
		shadow.set(CameraCharacteristics.LENS_FACING, facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
		CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		shadowOf(manager).addCamera(String.valueOf(id), characteristics);
	}

	private static NewPhotoActivity start(boolean granted) {
		// With granted false nothing is granted, and the activity asks for permissions, as
		// cameraOpensOncePermissionsAreGranted checks.
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
		// idle(0) runs what creation and resume posted without moving the clock.
		idle(0);
		return activity;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Fragment top(Activity activity) {
		return activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * A face: yellow with a black mouth across its lower part, turned back by the angle of a sensor
	 * mounted at {@code turn} degrees, as a JPEG.
	 */
	static byte[] face(int width, int height, int turn) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.YELLOW);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// For face(480, 640, 270) the band runs from x 96 to 384 and y 416 to 544 of the portrait
		// bitmap.
		canvas.drawRect(0.2f * width, 0.65f * height, 0.8f * width, 0.85f * height, paint);
		Matrix matrix = new Matrix();
		// postRotate(-turn) turns against the sensor, so the app has to turn the picture by the
		// sensor angle to stand it up; a 90 or 270 turn swaps width and height, giving 640x480
		// here, with filtering on.
		matrix.postRotate(-turn);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** The face reached EyesAndMouthFragment square, upright, forehead above mouth. */
	static void assertFaceReached(NewPhotoActivity activity) {
		// Pixel (256, 100) must be yellow (red over 170, blue under 80) and (256, 400) must have
		// red under 80, which only the black band gives. Upside down, the band covers y 100;
		// sideways it lies in a column that misses x 256, so either way one check fails.
		idle(0);
		assertTrue(top(activity) instanceof EyesAndMouthFragment);
		Bitmap bitmap = activity.getCurrentBitmap();
		assertEquals(512, bitmap.getWidth());
		assertEquals(512, bitmap.getHeight());
		assertTrue(Color.blue(bitmap.getPixel(256, 100)) < 80 && Color.red(bitmap.getPixel(256, 100)) > 170);
		assertTrue(Color.red(bitmap.getPixel(256, 400)) < 80);
	}

	@Test
	public void legacyCameraPreviewsFrontTakesPictureAndFlipsToBack() {
		ALAppController.notUseCamera2 = true;
		NewPhotoActivity activity = start(true);
		CameraFragment camera = (CameraFragment) top(activity);
		// The camera opens 100 ms after resume; the surface comes when the window shows it.
		idle(150);
		SurfaceHolder holder = camera.mPreview.getHolder();
		// The fake holder's callbacks are called by hand, so the fragment's surfaceCreated starts
		// the preview on this holder.
		for (SurfaceHolder.Callback callback : shadowOf(camera.mPreview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Camera 1, the front one, opens first.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertSame(holder, DeviceCamera.previewing.getPreviewDisplay());

		// A portrait 480x640 JPEG turned back for a 270 sensor, the front camera's angle.
		DeviceCamera.jpeg = face(480, 640, 270);
		camera.mButtonPhotoCapture.performClick();
		assertFaceReached(activity);

		// btn_back on EyesAndMouthFragment returns to the same camera fragment instance; the flip
		// then opens camera 0 and the preview runs again.
		top(activity).getView().findViewById(R.id.btn_back).performClick();
		idle(0);
		assertSame(camera, top(activity));
		camera.mButtonFlipCamera.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(DeviceCamera.previewing.isPreviewing());
	}

	@Test
	public void camera2PreviewsFrontTakesPictureAndFlipsToBack() {
		NewPhotoActivity activity = start(true);
		CameraFragment2 camera = (CameraFragment2) top(activity);
		TextureView texture = (TextureView) camera.getView().findViewById(R.id.texture2);
		// A texture with id 0 is set and the listener is told directly; idle(0) lets the camera
		// open on the looper.
		texture.setSurfaceTexture(new SurfaceTexture(0));
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 480, 640);
		idle(0);
		assertEquals("1", camera.mCameraDevice.getId());

		camera.mButtonPhotoCapture.performClick();
		// The JPEG goes straight into onPictureTaken after the shutter click.
		camera.onPictureTaken(face(480, 640, 270));
		assertFaceReached(activity);

		top(activity).getView().findViewById(R.id.btn_back).performClick();
		idle(0);
		assertSame(camera, top(activity));
		camera.mButtonFlipCamera.performClick();
		idle(0);
		assertEquals("0", camera.mCameraDevice.getId());
	}

	@Test
	public void galleryPickInEitherCameraReachesEyesAndMouth() {
		// Each pass starts a new activity under the flag; the gallery button has a different id in
		// each camera layout.
		for (boolean legacy : new boolean[]{true, false}) {
			ALAppController.notUseCamera2 = legacy;
			NewPhotoActivity activity = start(true);
			activity.findViewById(legacy ? R.id.btn_gallery : R.id.btn_gallery2).performClick();
			pick(activity);
			assertFaceReached(activity);
		}
	}

	/** Answers the started gallery pick with an image the content resolver serves. */
	private void pick(NewPhotoActivity activity) {
		// The request must be ACTION_PICK. It is answered RESULT_OK with the URI as data, and the
		// resolver serves an upright 600x800 face from it, which must still arrive as a 512
		// square.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(face(600, 800, 0)));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Sets the device camera up with a camera app to answer it, and starts the activity. */
	private static NewPhotoActivity startDeviceCamera() {
		ALAppController.launchDeviceCamera = true;
		// The ResolveInfo for ACTION_IMAGE_CAPTURE gives the package manager a camera app to find;
		// start(true) then launches the capture at once.
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "com.example.camera";
		cameraApp.activityInfo.name = "com.example.camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		return start(true);
	}

	/**
	 * The activity's saved state after the trip through a parcel that the system makes, which has
	 * to fit a binder transaction (1 MB at most, shared with all else in flight).
	 */
	static Bundle savedState(NewPhotoActivity activity) {
		Bundle state = new Bundle();
		// onSaveInstanceState is called directly. The bundle is written to a parcel and read back
		// with the app's class loader, so serializable values such as the FaceVectors under
		// coordinates return as their own class. The 100 000-byte cap stays far below the binder
		// limit.
		activity.onSaveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 100_000);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(NewPhotoActivity.class.getClassLoader());
		parcel.recycle();
		return restored;
	}

	private static void takePicture(String path) throws Exception {
		// Writes an upright 600x800 JPEG at the path the activity chose, where the camera app
		// would write.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(face(600, 800, 0));
		}
	}

	@Test
	public void deviceCameraPictureReachesEyesAndMouthAlsoThroughRecreation() throws Exception {
		NewPhotoActivity activity = startDeviceCamera();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// EXTRA_OUTPUT holds a content URI from the app's file provider, not a file path.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("ly.appt.fileprovider", output.getAuthority());
		takePicture(activity.mCurrentPhotoPath);
		// The result carries no data intent, so the face can only come from the file at
		// mCurrentPhotoPath.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertFaceReached(activity);

		// The system may recreate the activity while the camera app is open: the capture already
		// out is awaited, not started again. A later recreation keeps the face.
		activity = start(true);
		request = shadowOf(activity).getNextStartedActivityForResult();
		// The path is taken from this instance because the capture writes there.
		String path = activity.mCurrentPhotoPath;
		// The new activity, built from the parcelled state, starts no second capture, and the old
		// request's result is delivered to it.
		activity = Robolectric.buildActivity(NewPhotoActivity.class).setup(savedState(activity)).get();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		takePicture(path);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertFaceReached(activity);
		// A further rebuild from saved state keeps EyesAndMouthFragment and the face.
		assertFaceReached(Robolectric.buildActivity(NewPhotoActivity.class).setup(savedState(activity)).get());
	}

	@Test
	public void galleryIntentPictureReachesEyesAndMouth() {
		// With both flags set, a gallery pick starts in place of the capture intent, so no camera
		// app needs registering.
		ALAppController.launchDeviceCamera = true;
		ALAppController.shouldLaunchPhotoGallery = true;
		NewPhotoActivity activity = start(true);
		pick(activity);
		assertFaceReached(activity);
	}

	@Test
	public void cameraOpensOncePermissionsAreGranted() {
		// Without permissions the request goes out with APPTLY_PERMISSIONS_REQUEST for both
		// permissions, and no fragment is added yet.
		NewPhotoActivity activity = start(false);
		String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(NewPhotoActivity.APPTLY_PERMISSIONS_REQUEST, request.requestCode);
		assertArrayEquals(asked, request.requestedPermissions);
		assertNull(top(activity));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// 0 in grantResults is PackageManager.PERMISSION_GRANTED; granting in the shadow first
		// keeps later permission checks in line with the result.
		activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{0, 0});
		idle(0);
		// CameraFragment2 opens because defaults leaves notUseCamera2 false.
		assertTrue(top(activity) instanceof CameraFragment2);
	}
}
