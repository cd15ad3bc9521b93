/*
 * Screen that shows a camera preview, takes a photo or picks one from the gallery, turns it into a
 * square bitmap, hands it to NewPhotoActivity and stacks EyesAndMouthFragment on top. onCreateView
 * binds views and chooses the front camera. onResume opens it on a 100 ms delay, tagged with this
 * fragment as token, and onPause cancels that post and releases the camera. A camera shot goes
 * through mPicture, which rotates by 270 or 90 degrees depending on which way the lens faces. A
 * gallery pick goes through onActivityResult, which scales, crops and rotates by the MediaStore
 * orientation. ALAppController.isImageCaptured records which of the two paths supplied the image.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

public class CameraFragment extends LargeViewFragment {
    private static final String TAG = CameraFragment.class.getSimpleName();
    /**
     * Request code for the image picker; onActivityResult ignores results with any other code.
     */
    private static final int SELECT_IMAGE = 1;
    /**
     * Static, so every instance shares it. The camera-open runnable is posted with the fragment as
     * token, so each instance can cancel only its own post.
     */
    private static final Handler handler = new Handler();
    @BindView(R.id.cameraFragment)
    FrameLayout cameraFragment;
    @BindView(R.id.preview)
    Preview mPreview;
    @BindView(R.id.btn_photo_capture)
    ImageButton mButtonPhotoCapture;
    @BindView(R.id.btn_back)
    ImageButton mBackButton;
    @BindView(R.id.btn_photo_flip_camera)
    ImageButton mButtonFlipCamera;
    @BindView(R.id.btn_gallery)
    ImageButton mButtonGallery;
    @BindView(R.id.view_window)
    View mPictureBox;
    /**
     * Camera id in use. It is updated on flip and read again when a picture arrives, to choose the
     * rotation.
     */
    private int mActiveCameraId;

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, cameraInfo);
            // A front-facing lens gets 270 degrees and any other gets 90, applied while the bytes
            // are scaled and cropped to a square.
            float degrees = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270f : 90f;
            Bitmap bitmap = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(degrees, data);
            addNextFragment(bitmap);
        }
    };

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.bind(this, view);
        mActiveCameraId = mPreview.getCameraId(CameraInfo.CAMERA_FACING_FRONT, 0);
        int numCameras = Camera.getNumberOfCameras();
        // With one camera or none there is nothing to flip to, so the flip button is removed from
        // the layout.
        mButtonFlipCamera.setVisibility(numCameras <= 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // The layout height can be negative (MATCH_PARENT or WRAP_CONTENT) or small. Below 100 px
        // it falls back to 120 dp. At density 2.0 that is 240 px, so on a 1920 px screen the
        // preview is capped at 1680 px.
        float uiHeight = mButtonPhotoCapture.getLayoutParams().height;
        if (uiHeight < 100)
            uiHeight = 120 * getResources().getDisplayMetrics().density;
        mPreview.setMaxHeight(getResources().getDisplayMetrics().heightPixels - (int) uiHeight);
        PackageManager pm = ApptlyApplication.context().getPackageManager();
        boolean frontCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean rearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        // With no camera feature at all, the capture and flip buttons are hidden and the gallery
        // picker opens at once.
        if (!frontCam && !rearCam) {
            mButtonPhotoCapture.setVisibility(View.INVISIBLE);
            mButtonFlipCamera.setVisibility(View.INVISIBLE);
            galleryClicked();
        }
        // The listed generation modes get a dark background. Every other mode instead sets black
        // text on a view looked up in the activity, which must exist there.
        if (ALAppController.getGenMode() == 15 || ALAppController.getGenMode() == 5 || ALAppController.getGenMode() == 13 || ALAppController.getGenMode() == 17 || ALAppController.getGenMode() == 18) {
            cameraFragment.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        } else {
            TextView textView = (TextView) getActivity().findViewById(R.id.camera_text);
            textView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens 100 ms after resume, unless a pause comes first. A failure is only
        // printed, which leaves the preview empty.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                try {
                    mPreview.setCameraId(mActiveCameraId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, SystemClock.uptimeMillis() + 100);

        // One-shot static flag: it is cleared before finishing, so the activity closes once per
        // flag set.
        if (NewPhotoActivity.shouldGoHome) {
            NewPhotoActivity.shouldGoHome = false;
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the token's callbacks stops a camera open still waiting from the 100 ms delay
        // from running after the release below.
        handler.removeCallbacksAndMessages(this);
        mPreview.releaseCamera();
    }

    @OnClick(R.id.btn_gallery)
    public void galleryClicked() {
        // Tries the gallery picker first. If nothing handles ACTION_PICK, it falls back to a
        // chooser built on ACTION_GET_CONTENT that also offers the pick intent as an extra option.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_IMAGE);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Intent intent2 = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent2.setType("image/*");
            Intent chooser = Intent.createChooser(intent,
                    ApptlyApplication.context().getString(R.string.select_source));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent2});
            startActivityForResult(chooser, SELECT_IMAGE);
        }
    }

    @OnClick(R.id.btn_back)
    public void backClicked() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            InputStream inputStream = null;
            try {
                // Marks the image as coming from the gallery; takePicture sets this flag to true
                // for camera shots.
                ALAppController.isImageCaptured = false;
                inputStream = getActivity().getContentResolver().openInputStream(data.getData());

                byte[] inputStreamBytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(inputStream);

                Bitmap bitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(inputStreamBytes);
                // Rotation is applied after the square crop, using the stored orientation of the
                // picked content.
                int orientation = getOrientation(getActivity(), data.getData());
                // -1 means the orientation is unknown
                if (orientation < 0) {
                    orientation = 0;
                }
                addNextFragment(rotateBitmap(bitmap, orientation));
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
            }
        }
    }

    /**
     * Returns a rotated copy. On OutOfMemoryError it returns the input unrotated, and on any other
     * exception it returns null. For example, a 90 degree turn of a 300x200 bitmap gives a 200x300
     * result.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Bitmap rotatedBitmap = null;
        try {
            Matrix matrix = new Matrix();

            matrix.postRotate(orientation);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
            rotatedBitmap = bitmap;
        } catch (Exception e) {

        }
        return rotatedBitmap;
    }

    /**
     * Returns the ORIENTATION column in degrees, or -1 when the query gives no cursor or not
     * exactly one row. try-with-resources closes the cursor on every path, and a null cursor is
     * simply skipped.
     */
    static int getOrientation(Context context, Uri photoUri) {
        try (Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {

            if (cursor == null || cursor.getCount() != 1)
                return -1;

            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * The bitmap is stored on the activity before the next fragment is added over the whole
     * content area. The back-stack entry lets the back button return to this screen.
     */
    private void addNextFragment(Bitmap bitmap) {
        ((NewPhotoActivity) getActivity()).setCurrentBitmap(bitmap);

        getFragmentManager().beginTransaction().add(android.R.id.content,
                new EyesAndMouthFragment()).addToBackStack(CameraFragment.class.getName()).commit();
    }

    @OnClick(R.id.btn_photo_capture)
    public void takePicture() {
        try {
            // Touch is blocked before capture so taps cannot repeat while the shot is pending. In
            // this method it is unblocked only on failure.
            disableUI();
            mPreview.takePicture(mPicture);
            // Set only once the capture request itself has not thrown.
            ALAppController.isImageCaptured = true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.",
                    Toast.LENGTH_LONG).show();
            enableUI();
        }
    }

    @OnClick(R.id.btn_photo_flip_camera)
    public void flipCamera() {
        try {
            // The current camera is released before another is opened. The target is the opposite
            // facing of the active camera, with the current id passed along to getCameraId.
            mPreview.releaseCamera();
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, cameraInfo);
            int cameraToUse = cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT
                    : CameraInfo.CAMERA_FACING_BACK;
            mActiveCameraId = mPreview.getCameraId(cameraToUse, mActiveCameraId);
            mPreview.setCameraId(mActiveCameraId);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The flag change is posted to the shared handler, so it runs after the current message.
     * getActivity() is read when the post runs, not when it is queued.
     */
    void disableUI() {
        handler.post(new Runnable() {
            public void run() {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    void enableUI() {
        handler.post(new Runnable() {
            public void run() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }
}
