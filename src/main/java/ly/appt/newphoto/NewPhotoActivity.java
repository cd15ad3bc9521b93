/*
 * Runs the photo intake: with an image extra it goes straight to the effects fragment. Otherwise
 * it picks from the gallery, fires the device camera at a FileProvider file, or shows an in-app
 * camera fragment, asking for runtime permissions first on M and above. Camera and gallery results
 * arrive in onActivityResult and are downsampled, rotated upright and square-cropped.
 * addNextFragment then keeps the bitmap and swaps in the eyes and mouth step. The current bitmap,
 * face vectors and gender flag are shared state that fragments read and write through the getters
 * and setters, and onSaveInstanceState keeps the bitmap, vectors and pending photo path across
 * recreation. Back presses go through the effects fragment before the activity finishes.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.helper.ByteImageToSquareBitmapConverter;
import ly.appt.home.BaseActivity;
import ly.appt.home.MainActivity;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

public class NewPhotoActivity extends BaseActivity {

	private static final String TAG = NewPhotoActivity.class.getSimpleName();
 	private static final int SELECT_IMAGE = 2;

	/**
	 * Static, so it outlives any single instance; each onCreate resets it to false.
	 */
	public static boolean shouldGoHome = false;

	private Bitmap mBitmap;
	private boolean mIsMale;
	private FaceVectors mFaceVectors;
	/**
	 * Path of the file the device camera writes into. Non-null means a capture is outstanding;
	 * onActivityResult clears it once the file is consumed.
	 */
	String mCurrentPhotoPath;
	static final int REQUEST_TAKE_PHOTO = 1;
	public static final int APPTLY_PERMISSIONS_REQUEST = 99;
	private Effect mEffect;
    private EffectView mEffectView;
    
	public static final String EXTRA_KEY_IMAGE = "load_image";
	public static final String EXTRA_KEY_SHARE = "share_image";
	public static final String EXTRA_KEY_STORE = "show_store";

	public EffectsFragment mEffectsFragment;
	ProgressBar progressBar;
    /**
     * Lets onWindowFocusChanged act only on the first focus gain.
     */
    boolean didJustLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is added, so this comes before the
		// fragment transactions below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bitmap")) {
                // Reads back the PNG that onSaveInstanceState wrote; the state holds only its
                // path.
                mBitmap = BitmapFactory.decodeFile(savedInstanceState.getString("bitmap"));
            }

            if (savedInstanceState.containsKey("coordinates")) {
            	mFaceVectors = (FaceVectors) savedInstanceState.getSerializable("coordinates");
            }

            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
        }
		
		// An image extra goes straight to effects. Otherwise the capture flow starts: the device
		// camera or gallery, or the in-app camera. A device camera capture still out when the
		// activity was recreated is awaited instead: its result comes to onActivityResult.
		if (getIntent().hasExtra(EXTRA_KEY_IMAGE)) {
			mEffectsFragment = new EffectsFragment();

			if (getIntent().hasExtra(EXTRA_KEY_SHARE)) {
				mEffectsFragment.shouldLaunchShareMenu = true;
			}

			getFragmentManager().beginTransaction().replace(android.R.id.content, mEffectsFragment).commit();
		}
		else if (mCurrentPhotoPath == null) {
			if (ALAppController.shouldLaunchDeviceCamera()) {

				if (ALAppController.shouldLaunchPhotoGallery) {
					galleryClicked();
				} else {
					// On M and above, missing permissions are requested first, and
					// onRequestPermissionsResult continues the flow. The gallery path asks for
					// none.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

						if (shouldAskCameraPermission()) {
							askCameraPermission();	
						} else {
							dispatchTakePictureIntent();
						}						
					} 
					else {
						dispatchTakePictureIntent();
					}					
				}

			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					if (shouldAskCameraPermission()) {
						askCameraPermission();
					} else {
						launchCamera();
					}					
				} else {
					launchCamera();
				}

				
			}
		}

		shouldGoHome = false;
	}

	void launchCamera() {
		// Uses the camera2-based fragment from Lollipop on, unless the controller turns it off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !ALAppController.shouldNotUseCamera2()) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment2()).commit();
		} else {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new CameraFragment()).commit();
		}				
	}

	@TargetApi(Build.VERSION_CODES.M)
	boolean shouldAskCameraPermission() {
		// True if either permission is missing; both are always requested together.
		return(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
	}



	@TargetApi(Build.VERSION_CODES.M)
	void askCameraPermission() {
		ActivityCompat.requestPermissions(
				this,
				new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				APPTLY_PERMISSIONS_REQUEST);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case APPTLY_PERMISSIONS_REQUEST: {				
				// Needs both grants in the order requested, camera then storage. An empty result
				// from a cancelled dialog, or any denial, starts nothing.
				if ( grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
		
					// Storage can only be written after the grant, so the user data folders are
					// made here.
					DataManager.mkdirsForUserData();

					if (ALAppController.shouldLaunchDeviceCamera()) {
						dispatchTakePictureIntent();
					} else {
						launchCamera();
					}					
				}
			}
		}
	}

	public void galleryClicked() {
		try {
			// If nothing handles ACTION_PICK, the catch offers a chooser over GET_CONTENT with the
			// picker as an extra option. Both paths report under SELECT_IMAGE.
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_IMAGE);
		}
		catch (ActivityNotFoundException anf) {

			Intent photosIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photosIntent.setType("image/*");

			Intent gIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			gIntent.setType("image/*");
			Intent chooser = Intent.createChooser(photosIntent, ApptlyApplication.context().getString(R.string.select_source));
			Intent[] extraIntents = {gIntent};
			chooser.putExtra( Intent.EXTRA_INITIAL_INTENTS, extraIntents );
			startActivityForResult(chooser, SELECT_IMAGE);
		}
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// On failure photoFile stays null, so no intent is sent after the activity is
				// finished below.
				photoFile = createImageFile();
			} catch (IOException ex) {
				ex.printStackTrace();
				showMessage("Failed to get image.");
				MainActivity.shouldScrollToTop = false;
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// Must equal the authority of the FileProvider declared for this package, or
				// getUriForFile throws.
				String fileProviderName = ApptlyApplication.context().getPackageName() + ".fileprovider";
				Uri photoURI = FileProvider.getUriForFile(this,
						fileProviderName,
						photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

				Context context = ApptlyApplication.context();
				// The content URI points into this app's own files, so each camera app that can
				// take the intent is given read and write access to it.
				List<ResolveInfo> resInfoList = context.getPackageManager()
						.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					context.grantUriPermission(packageName, photoURI,
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Remember the path of the file
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void sendToEyesAndMouthView() {
		// Target dimensions of the decoded image
		int targetW = 1024;
        int targetH = 1024;

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size is read and no pixels are allocated.
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a scaled down Bitmap
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;

		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		try {
			// EXIF has to be read from the file before the file is deleted just below.
			bitmap = rotateImageIfRequired(bitmap, mCurrentPhotoPath);
		} catch (IOException e) {
			e.printStackTrace();
			showMessage("Failed to get image.");
			return;
		}
        File file = new File(mCurrentPhotoPath);
        // The temp file is no longer needed; from here the photo lives only in memory.
        file.delete();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (bitmap != null && stream != null) {
			// Lossless re-encode, because the square converter takes bytes rather than a bitmap.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] bytes = stream.toByteArray();

            bitmap = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0, bytes);
            addNextFragment(bitmap);
        } else {
            showMessage("Failed to process image");
        }
	}

	private void addNextFragment(Bitmap bitmap) {
        // Stored before the transaction so the new fragment can read it through getCurrentBitmap.
        setCurrentBitmap(bitmap);
        // Posting defers the commit to a later pass of the main loop instead of committing inside
        // the calling callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new EyesAndMouthFragment()).commit();
            }
        });
	}

	private static Bitmap rotateImageIfRequired(Bitmap img, String path) throws IOException {

		ExifInterface ei = new ExifInterface(path);
		// Missing tags count as normal. Flip and transpose values match no case and return the
		// image unchanged.
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				img = rotateImage(img, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				img = rotateImage(img, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				img = rotateImage(img, 270);
				break;
		}

		return img;
	}

	private static Bitmap rotateImage(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// For 90 and 270 the new bitmap has width and height swapped; filtering smooths the
		// resampled pixels.
		Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);

		return rotatedImg;
	}
	
	public void setEffectsFragment(EffectsFragment f) {
		mEffectsFragment = f;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    // Below Ice Cream Sandwich an empty item is pinned to the action bar; returning true lets
	    // the menu show.
	    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    MenuItem i = menu.add("");
		    i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A recycled bitmap cannot be written, so it is not saved. The bitmap goes to a file and
        // its path into the state: the state passes through a binder transaction, which a
        // bitmap of this size would overflow.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Fixed name, so each save overwrites the last file.
            File bitmapFile = new File(getCacheDir(), "bitmap.png");
            try (FileOutputStream out = new FileOutputStream(bitmapFile)) {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                outState.putString("bitmap", bitmapFile.getPath());
            } catch (IOException e) {
                Log.e(TAG, "Could not keep the bitmap", e);
            }
        }

        if (mFaceVectors != null) {
        	// FaceVectors must be Serializable to go into the bundle this way.
        	outState.putSerializable("coordinates", mFaceVectors);
        }

        // The device camera writes its picture here, also while this activity is recreated.
        outState.putString("photo_path", mCurrentPhotoPath);
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==  REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {

				// A result with no pending path is ignored. Clearing the path afterwards stops a
				// repeat from reading the deleted file.
				if (mCurrentPhotoPath != null) {
					sendToEyesAndMouthView();
					mCurrentPhotoPath = null;
				}

			} else {
                // A cancelled or failed camera capture ends the activity with a cancelled result.
                MainActivity.shouldScrollToTop = false;
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		} else if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				try {
					ALAppController.isImageCaptured = false;
					// openInputStream throws FileNotFoundException for a URI it cannot open, which
					// is handled below.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					byte[] bytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(inputStream);
					Bitmap bitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(bytes);
					
					// MediaStore orientation is in degrees, e.g. 90, and feeds postRotate
					// directly.
					int orientation = getOrientation(this, data.getData());
					// -1 means the orientation is unknown
					if (orientation < 0) {
						orientation = 0;
					}
					
					bitmap = rotateBitmap(bitmap, orientation);
					
					addNextFragment(bitmap);

				} catch (FileNotFoundException e) {
					Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
					showMessage("Failed to get image.");
					MainActivity.shouldScrollToTop = false;
					setResult(Activity.RESULT_CANCELED, new Intent());
					finish();
				}
			} else if (ALAppController.shouldLaunchDeviceCamera() && ALAppController.shouldLaunchPhotoGallery) {
            	// nothing was selected from gallery (it was cancelled)
            	// leave the app
                MainActivity.shouldScrollToTop = false;
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		}
	}

	/**
	 * Reads a single orientation row and returns -1 when the query yields no cursor or not exactly
	 * one row; the cursor is closed on every return.
	 */
	private static int getOrientation(Context context, Uri photoUri) {
	    Cursor cursor = context.getContentResolver().query(photoUri,
	            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

	    if (cursor == null) {
	        return -1;
	    }
	    try {
	        if (cursor.getCount() != 1) {
	            return -1;
	        }
	        cursor.moveToFirst();
	        return cursor.getInt(0);
	    } finally {
	        cursor.close();
	    }
	}
	
	/**
	 * On OutOfMemoryError the input comes back unrotated; on any other exception the result is
	 * null.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Bitmap rotatedBitmap = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			rotatedBitmap =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}catch(OutOfMemoryError e){
			rotatedBitmap = bitmap; 
		}catch (Exception e) {
			
		}
		return rotatedBitmap;
	}

    @Override
    public void onBackPressed() {

		// Back is handled in order: ignored while processing, closes edit mode if its controls are
		// showing, pops the back stack, asks the effects fragment to go back, and otherwise
		// finishes.
		if (mEffectsFragment != null) {
			if (mEffectsFragment.getModel().isProcessing) {
				Log.d(TAG, "processing...");
				return;
			}

			if (findViewById(R.id.edit_control_view) != null) {
				if (findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
					// The native edit is cancelled before the model leaves edit mode.
					mEffectsFragment.getModel().getEngine().getGl2jniLib().cancelEditResult();
					mEffectsFragment.getModel().exitEditMode();
					return;
				}
			}
		}

		FragmentManager fragmentManager =  getFragmentManager();
		int nBackStack = fragmentManager.getBackStackEntryCount();

		// Pops only when a back stack entry exists and the effects fragment is present and not on
		// a new face.
		if (fragmentManager.getBackStackEntryCount() > 0 && mEffectsFragment != null
				&& (mEffectsFragment.isNewFace() == false  || nBackStack < 1)) {

			fragmentManager.popBackStack();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);

			Fragment currentFrag = fragmentManager.findFragmentById(android.R.id.content);
			// A fragment tagged save_image_fragment left in the content area is removed as well.
			if (currentFrag != null && currentFrag.getTag() != null && currentFrag.getTag().equals("save_image_fragment")) {
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.remove(currentFrag);
				transaction.commit();
			}

			if (mEffectsFragment != null && mEffectsFragment.getModel() != null ) {
				mEffectsFragment.getModel().isShowingProductInterstitial = false;
			}
		} else if (mEffectsFragment != null) {
			// Set before goBack so further back presses return early at the processing check
			// above.
			mEffectsFragment.getModel().isProcessing = true;
			mEffectsFragment.goBack();
		} else {
			ALAppController.shouldShowInterstitial = false;
            MainActivity.shouldScrollToTop = false;

			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
    }

	@Override
    protected void onStart() {
		super.onStart();
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
		super.onResume();
    } 
    
    @Override
    protected void onPause() {
    	if (mEffectsFragment != null) {
			// Stops the native bite animation while the activity is not in the foreground.
			mEffectsFragment.getModel().getEngine().getGl2jniLib().stopBiteAnimation();
		}

    	super.onPause();
    }

	@Override
	protected void onStop() {
		super.onStop();

		// Stop any currently playing sounds
		SoundEffects.stopSound();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Runs once, on the first focus gain with an effects fragment: the store extra scrolls to
		// the store, otherwise an effect is selected.
		if (mEffectsFragment != null && didJustLoad && hasFocus) {
			didJustLoad = false;

			if (getIntent().hasExtra(EXTRA_KEY_STORE)) {
				mEffectsFragment.getModel().scrollToStore();
			} else {
				mEffectsFragment.getModel().setSelectedEffect();
			}
		}
    }
		
	public void setCurrentFaceVectors(FaceVectors faceVectors)  {
		this.mFaceVectors = faceVectors;
	}

    public FaceVectors getCurrentFaceVectors() {
    	return mFaceVectors;
    }

	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.mBitmap = currentBitmap;
	}

	public Bitmap getCurrentBitmap() {
		return mBitmap;
	}

    public void setIsMale(boolean isMale) {
    	this.mIsMale = isMale;
    }
    
    public boolean isMale() {
    	return mIsMale;
    }

	public void createProgressBar() {
		progressBar = (ProgressBar) findViewById(R.id.progressbarLoadFace);
	}

	public void showProgressBar() {
		if (progressBar != null) {
			// The tint is applied again on each show, before the bar becomes visible.
			progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

    public void showMoreApps() {
        // The first branch ignores a missing store app. The second falls back from the market
        // scheme to the web page when no app handles it.
        if (ApptlyApplication.isAmazonApp()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s=ly.appt")));
            }
            catch (ActivityNotFoundException ex) {
            }
        }
        else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
            }
            catch (ActivityNotFoundException anf) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
            }
        }
    }

	public int getEffectViewWidth() {
		// Returns 0 before the effects fragment or its placeholder exists, and also before the
		// placeholder is laid out.
		if (mEffectsFragment != null && mEffectsFragment.mPlaceHolder != null) {
			return mEffectsFragment.mPlaceHolder.getWidth();
		}
		return 0;
	}

	public int getEffectViewHeight() {
		if (mEffectsFragment != null && mEffectsFragment.mPlaceHolder != null) {
			return mEffectsFragment.mPlaceHolder.getHeight();
		}
		return 0;
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
