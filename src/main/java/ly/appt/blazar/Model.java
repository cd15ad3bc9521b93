/*
 * Base model for the face-effect screen. It owns an Engine whose native GL library builds a face,
 * either from files in imageDirPath or from a bitmap, draws it, and exports snapshots, MP4 videos
 * and GIFs to the export folder and the MediaStore. UI-side methods such as takeSnapshot,
 * saveVideo and saveImageToGallery only raise flags and show a progress dialog. render runs each
 * frame on the GL thread: it performs any pending setup or export, then posts the UI follow-up
 * (toasts, dialog dismissal, touch unlock) through a static Handler. The context is cast to
 * NewPhotoActivity for view work, and subclasses fill the empty hooks such as writeFiles(),
 * handleRevealActions and the scroll-view updates.
 */
package ly.appt.blazar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.apptly.glJni.GL2JNILib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;
import ly.appt.newphoto.NewPhotoActivity;

/*
 * Abstract model class of ARC
 */
public abstract class Model {
	protected static final String TAG = "BlazarModel";
	
	/**
	 * Must be a NewPhotoActivity, because render, the edit-mode methods and several posted
	 * runnables cast it to that type.
	 */
	protected Context mContext = null;
	/**
	 * Created in the constructor from the Blazar data path; every native call in this class goes
	 * through its GL2JNILib.
	 */
	protected Engine engine;
	
	/**
	 * Folder of the current face, holding the effect file, FaceCoordinates.txt and the face, fatb,
	 * fats, Ufat and wig2 textures.
	 */
	protected String imageDirPath;
	protected boolean doFilesExist = false;
	/**
	 * render reads these two flags once per frame. When isSetUp is false, the face is reloaded
	 * from files; otherwise, when shouldResetEvent is true, it is rebuilt through initRenderer and
	 * writeFiles. Both branches leave isSetUp true and shouldResetEvent false.
	 */
	protected boolean isSetUp = true;
	protected boolean shouldResetEvent = true;
	public boolean shouldStartFullmoon = false;
	
	/**
	 * The UI side raises these snapshot flags and render consumes them on the GL thread;
	 * mHasTakenSnapshot turns true only after exportSnapshot has run.
	 */
	protected boolean mTakeSnapshot = false;
	protected boolean mTakeSnapshotForShare = false;
	protected boolean mHasTakenSnapshot = false;
	static final String FACE_NAME = "/face";
	static final String FATB_NAME = "/fatb";
	static final String FATS_NAME = "/fats";
	static final String UFAT_NAME = "/Ufat";
	static final String WIG2_NAME = "/wig2";
	
	private int screenWidth;
	private int screenHeight;
	
	/* Cross effect states */
	public boolean bSantaOn;
	public boolean bRobotOn;
	public boolean bSketchOn;
	public boolean bVampireOn;
	public boolean bWolfOn;
	public boolean bZombieOn;
	public boolean bBrowOn;
	public boolean bBeardOn;
	public boolean bStacheOn;
	public boolean bBaldOn;
	public boolean bOldOn;
	public boolean bFatOn;
	public boolean bSantaOnOrg;
	public boolean bRobotOnOrg;
	public boolean bSketchOnOrg;
	public boolean bVampireOnOrg;
	public boolean bWolfOnOrg;
	public boolean bZombieOnOrg;
	public boolean bBrowOnOrg;
	public boolean bBeardOnOrg;
	public boolean bStacheOnOrg;
	public boolean bBaldOnOrg;
	public boolean bOldOnOrg;
	public boolean bFatOnOrg;
	
	public boolean shouldLaunchShareMenu = false;
	/**
	 * Frame counter kept in 0..99 by render and reset to 0 by initializeCreate; the share-menu
	 * delay compares it with 30.
	 */
	int renderCount = 0;
	protected boolean mSaveVideo = false;	//A flag to save video in GL thread.
	public boolean isSavingVideo = false; 	//A flag to know whether video is saving
	public boolean isProcessing = false; 	//A flag to indicate that other action buttons need to be disabled
	
	protected boolean isMale = true;
	public boolean isLoadingFace = false;
	public boolean didEdit = false;
	public boolean shouldExitEditMode = false;
	
	/**
	 * Raised by saveImageToGallery() and consumed in render, which registers the last exported
	 * JPEG.
	 */
	boolean mSaveImageToGallery = false;
	protected CrossEffects mCrossEffects = new CrossEffects();
	
	protected Effect effect;
	protected Effect purchasingEffect;
	public boolean isShowingProductInterstitial = false;
	
	boolean wasShowingMixTab = false;
	
	public boolean shouldUpdateFace = true;
	
	/**
	 * Video timings are in milliseconds. The delay becomes ffmpeg's -itsoffset for the audio, so
	 * the default 2000 gives 2.0 seconds, and setCurrentVideoParameters rewrites both values
	 * before each export.
	 */
	protected int currentVideoAction = 0; 
	protected int currentVideoLength = 6000;
	protected int currentVideoDelay = 2000;
	
	/**
	 * Bare file names inside the export folder, set by exportSnapshot and exportVideo;
	 * saveImageToGallery needs currentJpegName to be set first.
	 */
	public String currentJpegName = null;
	public String currentVideoName = null;
	public boolean isExportingGif = false;

	/**
	 * Only one dialog is referenced at a time, because showProgressDialog dismisses any existing
	 * one before replacing it.
	 */
	public ProgressDialog progressDialog = null; //single loading dialog.
	
	/**
	 * The engine has to exist before resetCrossEffects runs, since that call pushes the cleared
	 * states into its native library.
	 */
	protected Model(Context context, String dirPath) {
		mContext = context;
		imageDirPath = dirPath;
		engine = new Engine(DataManager.getBlazarPath());
		resetCrossEffects();
	}
	
	/**
	 * Runs the native init sequence without setting a viewport or loading the modify file, and
	 * restarts the frame counter that the share-menu delay reads.
	 */
	protected void initializeCreate(Bitmap face) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		gl2jniLib.initJNI();
		gl2jniLib.setDeviceParam(0);
		gl2jniLib.initACP();
		gl2jniLib.setCurrFace(1);
		renderCount = 0;
	}
	
	public String getJPGName() {
		return mContext.getResources().getString(R.string.snapshot_image_name);
	}
	
	public String getVideoName() {
		return mContext.getResources().getString(R.string.video_name);
	}
	
	public boolean hasTakenSnapshot() {
		return mHasTakenSnapshot;
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that initializes
	 * the class; the view and window calls in the posted runnables need that to be the main
	 * thread.
	 */
	private final static Handler handler = new Handler();
	
	/**
	 * The worker thread only posts to the handler, so the dialog is built on the handler's thread
	 * whichever thread calls this. The call returns before the dialog appears.
	 */
	public void showProgressDialog(final String msg) {
	    new Thread(
	        new Runnable() {
	            public void run() {
	                handler.post(new Runnable() {
	                    public void run() {
	                    	if(progressDialog == null) {
	                    		
	                    	} else {
	                    		progressDialog.dismiss();
		                    	progressDialog = null;
	                    	}
	                    	
	                    	if(mContext == null)
	                    		mContext = ApptlyApplication.context();
	                    		
	                    	// The dialog is shown as cancelable and then made non-cancelable, so
	                    	// the back key does not close it; only dismissProgressDialog or a
	                    	// later showProgressDialog removes it.
	                    	progressDialog = ProgressDialog.show(mContext, "", msg, true, true);
	                    	progressDialog.setCancelable(false);
	                    	progressDialog.show();
	                    }
	                });
	            }
	        }).start();
	}
	
	/**
	 * Posted the same way as showProgressDialog, so a show followed by a dismiss reach the handler
	 * in that order; a dismiss with no dialog does nothing.
	 */
	public void dismissProgressDialog() {
	    new Thread(
	        new Runnable() {
	            public void run() {
	                handler.post(new Runnable() {
	                    public void run() {
	                    	if(progressDialog == null) {
	                    		
	                    	} else {
	                    		progressDialog.dismiss();
		                    	progressDialog = null;
	                    	}
	                    }
	                });
	            }
	        }).start();
	}
	
	/**
	 * Only raises a flag; the GL thread does the MediaStore work on its next frame and dismisses
	 * the dialog afterwards.
	 */
	public void saveImageToGallery() {
		showProgressDialog(ApptlyApplication.context().getString(R.string.saving_image_to_gallery));
		mSaveImageToGallery = true;
	}
	
	/**
	 * Clears any earlier result, so hasTakenSnapshot reports false until render has written the
	 * new JPEG.
	 */
	public void takeSnapshot() {
		showProgressDialog(ApptlyApplication.context().getResources().getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = false;
		mTakeSnapshot = true;
	}
	
	/**
	 * Same as takeSnapshot, except that exportSnapshot reads the pixels through the overridable
	 * getPixels; exportSnapshot clears the share flag after one use.
	 */
	public void takeSnapshotForShare() {
		showProgressDialog(ApptlyApplication.context().getResources().getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = true;
		mTakeSnapshot = true;
	}

	/**
	 * Sound and native events stop at once, and the GL thread starts exportVideo on its next
	 * frame. isExportingGif must already be set, because it picks both the dialog text here and
	 * the output format later.
	 */
	public void saveVideo() {
		SoundEffects.stopSound(); //stops any playing sounds.
		engine.getGl2jniLib().stopAllEvents();
		if(isExportingGif)
			showProgressDialog(ApptlyApplication.context().getString(R.string.saving_gif_to_gallery));
		else
			showProgressDialog(ApptlyApplication.context().getString(R.string.saving_video_to_gallery));
		mSaveVideo = true;
	}
	
	/*------------------Files/Effect-----------------*/
	protected void readEffectFile() {
		// Restores both the effect and the gender flag from the file that saveEffect writes.
		EffectFile effectFile = EffectFile.read(imageDirPath + "/effect");
		effect = effectFile.effect;
		isMale = effectFile.isMale;
	}
	
	/**
	 * Persists the effect together with the current isMale, so the file holds both values as a
	 * pair.
	 */
	protected void saveEffect(Effect ef) {
		effect = ef;
		EffectFile effectFile = new EffectFile(ef, isMale);
		effectFile.writeFile(imageDirPath + "/effect");
	}

	/**
	 * Besides persisting the effect, clears the snapshot flags so that a snapshot taken under the
	 * previous effect is not reported as current.
	 */
	public void setEffect(Effect ef) {
		saveEffect(ef);
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}
	
	public void setEffectNoSave() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}
	
    public Effect getEffect() {
    	return effect;
    }
	
    public boolean isMale() {
    	return isMale;
    }
    
    public Engine getEngine() {
    	return engine;
    }
    
    public void resetSnapshot() {
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
    }
    
	public void writeFiles() {
		//Override this
	}
	
	/**
	 * Builds a face from an in-memory bitmap. FaceCoordinates.txt is written first because
	 * faceInitializeRaw reads it by path; the pixels are then handed over together with their
	 * width and height.
	 */
	public void writeFiles(Bitmap face, FaceVectors faceCoordinates) {
		// Without coordinates, nothing is written and no face is built.
		if (faceCoordinates == null) {
			Log.e(TAG, "ERROR: no face");// Shouldn't happen
			return;
		}
	    
	    /* Create Facecoordinates.txt string */
	    FaceVectorsFile faceCoordinatesFile = FaceVectorsFile.CreateFromFaceVectors(
	    		faceCoordinates, face.getHeight());
	    
	    /* Save the strings as text files */
		faceCoordinatesFile.writeFile(imageDirPath + "/FaceCoordinates.txt");
		// getPixels with a stride equal to the width fills the array row by row with one packed
		// ARGB int per pixel, so a 400x500 face needs 200000 ints.
		int [] argb = new int[face.getWidth() * face.getHeight()];
		face.getPixels(argb, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());

		//InitializeTextures from files.
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		// The native call returns 0 on failure; that is only logged, and makeFatReq still runs.
		if( gl2jniLib.faceInitializeRaw(
				engine.getFace_meshpath(),
				engine.getFatb_mesh_path(),
				engine.getMrph_mesh_path(),
				engine.getMrph_point_path(),
				engine.getTeeth_texture_path(),
				imageDirPath + FATB_NAME +".png",
				imageDirPath + FATS_NAME+ ".png",
				imageDirPath + UFAT_NAME+ ".png",
				imageDirPath + WIG2_NAME + ".png",
				imageDirPath + FACE_NAME + ".png",
				engine.getTeeth2_texture_path(),
				imageDirPath + "/FaceCoordinates.txt",
				argb,
				face.getWidth(), face.getHeight()) == 0 ) {
			Log.e(TAG, "Error in Creating Face");
		}
		gl2jniLib.makeFatReq();
	}
	/*------------------INITIALIZING/RENDERING-----------------*/
	public void saveFeaturePoints() {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		gl2jniLib.saveFeaturePoints(imageDirPath + "/FaceCoordinates.txt");
	}
	

	/**
	 * Full native init for a new face. It also calls setEffect, which rewrites the effect file and
	 * clears the snapshot flags, and render follows it with writeFiles.
	 */
	public void initRenderer(int width, int height) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		screenWidth = width;
		screenHeight = height;
		gl2jniLib.setViewport(width, height);
        gl2jniLib.initJNI();
        gl2jniLib.loadmodify(engine.getFaceModifyPath(), 0);
        gl2jniLib.setDeviceParam(0);
        gl2jniLib.initACP();
        gl2jniLib.setCurrFace(1);
        gl2jniLib.initAnimate(1);
        setEffect(effect);
        // In generator mode 10, the native wolf mode is set from the effect's mode for the current
        // gender, so effect must be non-null here.
        if(ALAppController.getGenMode() == 10) {
        	gl2jniLib.setWolfMode(effect.getEffectMode(isMale));
    	}
	}

	/**
	 * Same native init as initRenderer, but it then loads a face that already exists on disk
	 * instead of building a new one.
	 */
	public void setUpRenderer(int width, int height) {
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		screenWidth = width;
		screenHeight = height;
		gl2jniLib.setViewport(width, height);
        gl2jniLib.initJNI();
        gl2jniLib.loadmodify(engine.getFaceModifyPath(), 0);
        gl2jniLib.setDeviceParam(0);
        gl2jniLib.initACP();
        gl2jniLib.setCurrFace(1);
        gl2jniLib.initAnimate(1);
        
        
		
		// The extension is chosen once, from face.png alone, and applied to all five textures: if
		// face.png is missing, every texture path ends in .tga.
		String formatExt = ".png";
		File f = new File(imageDirPath + FACE_NAME + formatExt);
		if (!f.exists()) {
			formatExt = ".tga";
		}
	    // faceInitialize also returns 0 on failure, and the error is only logged.
	    if(gl2jniLib.faceInitialize(
	    		engine.getFace_meshpath(),
	    		engine.getFatb_mesh_path(),
	    		engine.getMrph_mesh_path(),
	    		engine.getMrph_point_path(),
	    		engine.getTeeth_texture_path(),
	    		imageDirPath + FATB_NAME + formatExt,
	    		imageDirPath + FATS_NAME + formatExt,
	    		imageDirPath + UFAT_NAME + formatExt,
	    		imageDirPath + WIG2_NAME + formatExt,
	    		imageDirPath + FACE_NAME + formatExt,
	    		engine.getTeeth2_texture_path(),
	    		imageDirPath + "/FaceCoordinates.txt" ) == 0 ) {
	    	Log.e(TAG, "Error in initializing existing face");
		}
	    if(ALAppController.getGenMode() == 10) {
	    	gl2jniLib.setWolfMode(effect.getEffectMode(isMale));
	    }
	}

	/*------------EXPORTING IMAGES/VIDEOS----------------*/
	public void render(Context context, GL10 gl, int screenWidth, int screenHeight) {
		// Runs once per frame on the GL thread. handleRevealActions comes first, so subclass
		// changes to flags are seen by the setup branches below.
		handleRevealActions();
		// At most one setup branch runs per frame, and each rebuild happens once per request
		// because both branches clear the triggering state; both also set shouldDoAction.
		if(!isSetUp) {
			isSetUp = true;
			shouldResetEvent = false;
			setUpRenderer(screenWidth, screenHeight);
			shouldDoAction = true;
			// Makes handlePostRenderingActions, at the end of this same frame, post the
			// progress-bar and touch-unlock work.
			isLoadingFace = true;
		} 
		else if(shouldResetEvent) {
			shouldResetEvent = false;
			isSetUp = true;
			initRenderer(screenWidth, screenHeight);
			writeFiles();
			shouldDoAction = true;
		} 
		
		GL2JNILib gl2jniLib = engine.getGl2jniLib();	
		
		// The face is drawn before any capture, so snapshots and video frames read this frame's
		// pixels.
		gl2jniLib.faceDraw(screenWidth, screenHeight);
		if(isSetUp) {
			// Capture size: W is the display width in pixels and H is the effect view's height as
			// reported by the activity.
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics( metrics );		
			int W = metrics.widthPixels;
			int H = ((NewPhotoActivity)mContext).getEffectViewHeight();
			// Snapshot and video export are exclusive within one frame; when both are pending, the
			// snapshot runs and the video waits for the next frame.
			if (mTakeSnapshot) {
				exportSnapshot(gl, W, H);
				mTakeSnapshot = false;
				mHasTakenSnapshot = true;
				dismissProgressDialog();
				// The window is made touchable again on the handler thread, since window flags
				// belong to the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					}
				});				
		    } else if(mSaveVideo) {
		    	// Cleared before exporting so the export starts only once; isSavingVideo stays
		    	// true until the export's completion code clears it.
		    	mSaveVideo = false;
		    	isSavingVideo = true; 
		    	exportVideo(W, H); 
		    	handler.post(new Runnable() {
		    		public void run() {
		    			if(isExportingGif) {
		    				Toast.makeText(mContext, R.string.gif_saved, Toast.LENGTH_LONG).show();
		    				ALAppController.logEvent("Share Action", "Download Content", "GIF", -1);
		    			} else{
		    				ALAppController.logEvent("Share Action", "Download Content", "Video", -1);
							Toast.makeText(mContext, R.string.video_saved, Toast.LENGTH_LONG).show();
		    			}	    					
		    		}
		    	});
		    }
			if(mSaveImageToGallery) {
				mSaveImageToGallery = false;
				// Runs on the GL thread, and the result reaches the posted runnable through a
				// final local.
				final boolean success = saveImageToGallery(gl, screenWidth, screenHeight);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(success) {
							ALAppController.logEvent("Share Action", "Download Content", "Photo", -1);
							Toast.makeText(mContext, R.string.image_saved, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, R.string.image_not_saved, Toast.LENGTH_LONG).show();
						}
						dismissProgressDialog();		
					}
				});				
			}
			// renderCount cycles through 0..99, so the menu opens once the count passes 30. If the
			// flag is raised at count 0, it waits until count 31; if raised at count 95, it opens
			// on the next frame.
			if(shouldLaunchShareMenu) { //WAITS SOME FRAMES
				if(renderCount > 30) {
					shouldLaunchShareMenu = false;
					handler.post(new Runnable() {
						@Override
						public void run() {
							((NewPhotoActivity)mContext).mEffectsFragment.shouldLaunchShareMenu = false;
							((NewPhotoActivity)mContext).mEffectsFragment.shareButtonClick();
						}
					});
				}
			}
			// While shouldDoAction stays set, every frame posts a dismiss, and one second after
			// each post isProcessing is cleared.
			if(shouldDoAction) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								isProcessing = false;
							}
						}, 1000);
					}
				});
			}
			// Wraps at 100, so 99 becomes 0.
			renderCount ++;
			renderCount %= 100;
		}
		
		// Post-render work runs whether or not a capture happened this frame.
		handlePostRenderingActions();
	}
	
	/**
	 * Encodes on the GL thread. ffmpegPipe receives the ffmpeg arguments plus size, action,
	 * length, delay and fps, and the command reads raw RGBA frames from standard input. The GIF
	 * path then converts the finished MP4 on a worker thread.
	 */
	@SuppressLint("SimpleDateFormat")
	void exportVideo(int W, int H) { //Both video and gif
		int video_width = 512;
		// Width is fixed at 512 and height keeps the capture's aspect ratio, computed in float
		// from left to right: W=1080 and H=1350 give 640, while H=1349 gives 639.5, truncated to
		// 639 and then lowered to an even 638.
		int video_height = (int) ((float) video_width / W * H);
		if (video_height % 2 != 0) 
			video_height--; //keep the height even.
		// 20 fps for MP4; GIF export lowers this to 10 after the video parameters are set.
		int fps = 20;
		String ex = "";
		//Make an output path
		String output_filename =  new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".mp4";
		currentVideoName = output_filename;
		String output_dir = DataManager.getExportPath();
		String output_path = output_dir  + "/" + output_filename;
		File dstFile = new File(output_dir);
		dstFile.mkdirs();
		// Called before the command is built, so the audio offset below uses this export's delay.
		setCurrentVideoParameters(currentVideoAction);
		if(isExportingGif)
			fps = 10;
		
		/*---------------FFmpeg MP4 option-----------------*/
		String inputAudioFile = getVideoSoundPath(currentVideoAction);
		float audioOffset = currentVideoDelay / 1000.0f;

		//need to set up this piping thing so we can get the processes
		ex = new String("ffmpeg\n"); 
		ex+= "-y\n"; //so not prompt
		// Shifts the audio input by the delay in seconds, so with the default 2000 ms the audio
		// starts 2.0 s late.
		ex+= "-itsoffset\n" + audioOffset + "\n"; 
		ex+= "-i\n" + inputAudioFile + "\n";
		ex+= "-r\n" + fps + "\n"; 
		// The second input is '-', standard input, read as raw RGBA frames of the size below;
		// vflip turns them upright because OpenGL pixel rows run from bottom to top.
		ex+= "-f\nrawvideo\n";
		ex+= "-pix_fmt\nrgba\n";
		ex+= "-s\n" + video_width+"x"+video_height+"\n";
		ex+= "-i\n-\n";
		ex+= "-preset\nultrafast\n";
		ex+= "-vf\nvflip\n";
		// yuv420p output needs even dimensions, which is why the height was forced even; the width
		// of 512 is already even.
		ex+= "-pix_fmt\nyuv420p\n";
		ex+= "-c:a\naac\n-strict\nexperimental\n"; //use experimental aacencoder
		ex+= "-async\n1\n";
		ex+= output_path;
		
		GL2JNILib gl2jniLib = engine.getGl2jniLib();
		gl2jniLib.ffmpegPipe(ex, video_width, video_height, currentVideoAction, currentVideoLength, 
				currentVideoDelay, fps);
		/*-----------------------------------------------*/
		/*----------FFmpeg gif option------------*/
		if(isExportingGif) {
			String input_path = output_path;
			// replace swaps every "mp4" in the name, but the timestamp name holds only digits,
			// dashes and an underscore, so only the extension changes.
			String gif_output_path = output_dir  + "/" + output_filename.replace("mp4", "gif");
			
			//SINGLE COMMAND GIF
			String gExe = new String("ffmpeg\n");
			gExe += "-y\n"; //so not prompt
			gExe += "-i\n" + input_path + "\n";
			gExe += "-pix_fmt\nrgb24\n";
			gExe += "-loop\n0\n";
			gExe += gif_output_path;

			final String gifArgsFinal = gExe;
			
			final File outputFile = new File(input_path);
			// Runs off the GL thread, so rendering continues while the MP4 is being finished.
			new Thread() {

				@Override
				public void run() {
					long filesize = 0;
					long prevFileSize = -1;
					try {
						//Wait until the mp4 file stops growing.
						while (filesize <= 0 || filesize != prevFileSize) {
							filesize = outputFile.length();
							Thread.sleep(500); 
							prevFileSize = outputFile.length();
							Log.e(TAG, "waiting to finish ffmpeg...");
						}
						
						// A second ffmpeg run converts the finished MP4 into a looping GIF (-loop
						// 0).
						engine.getGl2jniLib().ffmpeg(gifArgsFinal); 
						
						exportToGallery(gif_output_path);  //Exporting it to gallery.
					} catch (Exception e) {
						Log.e(TAG, "Could not export the GIF", e);
					} finally {
						// The finally block clears the dialog and isSavingVideo even when waiting,
						// conversion or gallery insertion throws.
						dismissProgressDialog();
						isSavingVideo = false;
					}
				};
			}.start();
		}
		/*--------------------------------------------*/
		else {
			// exportToGallery and dismissProgressDialog run on the handler's thread. isSavingVideo
			// stays true until then, also when the gallery refuses the video.
			handler.post(new Runnable() {
				public void run() {
					try {
						exportToGallery(output_path);
					} catch (Exception e) {
						Log.e(TAG, "Could not export the video", e);
					}
					dismissProgressDialog();
					isSavingVideo = false;
				}
			});
		}
	}
	
	/*Reveal Video*/
	protected String getVideoSoundPath(int currentMode) {
		return "";
	}
	
	/*Reveal Video*/
	protected void setCurrentVideoParameters(int mode) {
		// Restores the defaults on every export, so an override of this method sets the length and
		// delay per action.
		currentVideoLength = 6000;
		currentVideoDelay = 2000;
	}
	
	public void handleRevealActions() {
		//Override this in derived class
	}
	
	/**
	 * Registers the exported MP4 or GIF in the MediaStore video table and asks the media scanner
	 * to index the file. Returns the inserted row's Uri, or null when there is no application
	 * context.
	 */
	private Uri exportToGallery(String output_path) {
		Uri ret = null;
		Context context = ApptlyApplication.context();
		if (context == null) {
			Toast.makeText(mContext, "Failed to export video.", Toast.LENGTH_LONG).show();
		} else {
			/* Obtain video properties from MediaMetadataRetriever.*/
		    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			File videoFile = new File(output_path);
			long videoFileSize = -1;
			// 12 seconds is kept when the file yields no duration metadata, for example when
			// setDataSource failed.
			long timeInMillesec = 12 * 1000;
			if (retriever != null) {
				// The stream is needed only during setDataSource, and try-with-resources closes it
				// whatever happens.
				try (FileInputStream fi = new FileInputStream(
						videoFile.getAbsolutePath())) {
					retriever.setDataSource(fi.getFD());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Get duration of video
				String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (time != null) {
					timeInMillesec = Long.parseLong(time);
				}
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}

				videoFileSize = videoFile.length();
			}
	
			/* Insert video into MediaStore and Android Gallery */
			String mimeType = null;
			// A GIF still goes through the video table, only with the image/gif MIME type.
			if(isExportingGif) {
				mimeType = "image/gif";
			} else
				mimeType = "video/mp4";
			
			ContentValues values = new ContentValues();
			values.put(Video.Media.MIME_TYPE, mimeType);
			values.put(Video.Media.DATA, output_path);
			values.put(Video.Media.SIZE, videoFileSize);
			values.put(Video.Media.DURATION, timeInMillesec);
			values.put(Video.Media.DATE_TAKEN, System.currentTimeMillis());

			ContentResolver contentResolver = context.getContentResolver();
			ret = contentResolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
	
			// Notify others applications
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + output_path)));
		}
		
		return ret;
	}
	
	/*Reveal Animation*/
	public static class CrossEffects implements Serializable {
		public int[] crossEffects = new int[10];
	}

	
	/**
	 * Acts once per raise of isLoadingFace: the flag is cleared on the GL thread, then the UI work
	 * is posted. That work hides the activity's progress bar, leaves edit mode if requested, runs
	 * postLoadingFace and clears the touch lock, in that order.
	 */
	void handlePostRenderingActions() {
		if(isLoadingFace) {
			isLoadingFace = false;
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								((NewPhotoActivity)mContext).hideProgressBar();
								if(shouldExitEditMode) { //must be done in UI thread
									shouldExitEditMode = false;
			    					exitEditMode();
			    				}
								
								//make sure the touch lock is gone as well.
								postLoadingFace();
								((NewPhotoActivity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);	
							}
						});
					}
				}).start();
			} catch (Exception e) {
				
			}
		}
	}
	
	/*------------UI-----------*/
	public void showProgressBar() {
		// Forwards to the activity's progress bar on the handler thread, so it can be called from
		// the GL thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						((NewPhotoActivity)mContext).showProgressBar();
					}
				});
			}
		}).start();
	}

	/**
	 * Hides nothing directly: after 100 ms it sets isLoadingFace, so handlePostRenderingActions on
	 * the next rendered frame hides the activity's bar and clears the touch lock.
	 */
	public void hideProgressBar() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						isLoadingFace = true;
										
					}
				});
			}
		}).start();
	}
	
	/**
	 * Switches the UI into edit mode: hides the share button, sets the check image on the apply
	 * button, reveals the edit controls, then tells the native side. It touches views, so it must
	 * run on the UI thread.
	 */
	public void prepareEditMode()
	{
		ImageButton shareButton = (ImageButton) ((NewPhotoActivity) mContext).findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);
		
		ImageView generalFixButton = (ImageView) ((NewPhotoActivity)mContext).findViewById(R.id.edit_apply_button);
	
		generalFixButton.setBackgroundResource(R.drawable.dy_effect_screen_green_check_bttn);

		View v = ((NewPhotoActivity) mContext).findViewById(R.id.edit_control_view);
		v.setVisibility(View.VISIBLE);

		GL2JNILib gl2JNILib = engine.getGl2jniLib();
		gl2JNILib.enterToEditMode();
	}
	
	/**
	 * Only restores the views and skips any that are missing; the native side is not notified
	 * here.
	 */
	public void exitEditMode() {
		ImageButton shareButton = (ImageButton) ((NewPhotoActivity)mContext).findViewById(R.id.shareButton);
		if (shareButton != null)
			shareButton.setVisibility(View.VISIBLE);

		
		View v = ((NewPhotoActivity)mContext).findViewById(R.id.edit_control_view);
		if (v != null)
			v.setVisibility(View.INVISIBLE);
	}
	/**
	 * Marks the face as already on disk with a snapshot present; clearing shouldResetEvent keeps
	 * render from rebuilding the face through initRenderer and writeFiles.
	 */
	protected void setLoaded() {
		doFilesExist = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = true;
		shouldResetEvent = false;
	}
	
	/**
	 * Set by either setup branch in render; while it is true, each frame posts the dialog
	 * dismissal and the delayed isProcessing reset.
	 */
	protected boolean shouldDoAction = false;
	
	/**
	 * Converts view pixels to 0..1 coordinates with y flipped so that 0 is the bottom: a touch at
	 * (540, 300) in a 1080x1200 view gives mx 0.5 and my 0.75.
	 */
	public void handleAction(Context context, MotionEvent me, float w, float h) {
		float mx  = (me.getX() / w);
		float my = 1.0f - (me.getY()  / h);
		// Only down, up and move are forwarded, and other actions such as cancel are ignored; the
		// subclass hooks run after the native handler for down and up.
		switch(me.getAction()){
			case MotionEvent.ACTION_DOWN: 
				engine.getGl2jniLib().handleActionDown(mx, my); 
				handleActionDown();
				break;
			case MotionEvent.ACTION_UP:
				engine.getGl2jniLib().handleActionUp(mx, my);
				handleActionUp();
				break;
			case MotionEvent.ACTION_MOVE:
				engine.getGl2jniLib().handleActionMove(mx, my); 
				break;
		}
	}
	
	public void handlePanGesture(MotionEvent e) {
	}
	
	public void handleRotationGesture(MotionEvent e) {
	}
	
	public void handleScaleGesture(MotionEvent e) {
	}
	
	/**
	 * Writes no pixels: it inserts a MediaStore row pointing at the JPEG last written by
	 * exportSnapshot, so a snapshot must come first. Returns true only when the insert does not
	 * throw.
	 */
	public boolean saveImageToGallery(GL10 gl, int w, int h) {
		boolean success = false;
		
		String dir = DataManager.getExportPath();		
		if(currentJpegName == null) {
			Log.e(TAG, "error: currentJpegName is null");
		} else {
			ContentValues image = new ContentValues();
			image.put(Images.Media.MIME_TYPE, "image/jpeg");
			image.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
			image.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());			
			image.put(Images.Media.DATA, dir + "/" + currentJpegName);
			
			ContentResolver resolver = ApptlyApplication.context().getContentResolver();
			try {
				resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, image);
				success = true;
			} catch (Exception ex) {
				Log.e(TAG, "error: failed to insert URI");
			}
		}
		return success;
	}
	
    /**
     * Centers the capture horizontally by (h - w) / 2; for w=1080 and h=1350, offsetX is 135 and
     * offsetY stays 0.
     */
    public String exportSnapshot(GL10 gl, int w, int h) {
    	int offsetX = (h - w) / 2;
    	int offsetY = 0;
    	
    	Bitmap bmp;
    	if(mTakeSnapshotForShare == true) {
    		mTakeSnapshotForShare = false;
    		bmp = getPixels(offsetX, offsetY, w, h, gl);
        	
    	} else {
        	bmp = GLSnapshotHelper.savePixels(offsetX, offsetY, w, h, gl);
    	}
    	String path = DataManager.getExportPath() + "/";
    	// Named by the current second, so two snapshots within one second map to one file; the
    	// existing file is deleted first, and the newer image is the one kept.
    	currentJpegName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".jpg";
    	String filename = currentJpegName;
    	
    	File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

 	    // Create a media file name
        File file = new File(dir, filename);
        if(file.exists())
        {
        	file.delete();
        }
    	
		String ret;
		try {
	   		FileOutputStream out = new FileOutputStream(file);
	   		// Saved as JPEG at quality 50. Returns the export folder plus the file name, or null
	   		// if writing fails.
	   		bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
	  		out.close();
	  		ret = path + filename;
	  	}
		catch (Exception e) { 
			Log.e(TAG, e.getMessage());
			ret = null;
		}
		return ret;
    }
    
    /**
     * Overridable hook used only for share snapshots; the base reads the same pixels as the normal
     * path.
     */
    public Bitmap getPixels(int x, int y, int w, int h, GL10 gl) {
    	return GLSnapshotHelper.savePixels(x, y, w, h, gl);
    }
    
    /*------------POTIONS------------*/
    public static int getNumberOfPotions()
	{
		// The count lives in the default shared preferences and reads as 0 when it has never been
		// stored.
		final String PREFERENCE_WOLFIFY_POTION_NUM = "PREFERENCE_WOLFIFY_POTION_NUM";
		final SharedPreferences app_preferences =  PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
		return app_preferences.getInt(PREFERENCE_WOLFIFY_POTION_NUM, 0);
	}
    public static void addNumberOfPotions(int numberOfPotions)
	{
		final String PREFERENCE_WOLFIFY_POTION_NUM = "PREFERENCE_WOLFIFY_POTION_NUM";
		final SharedPreferences app_preferences =  PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
		int currentNumberOfPotions = app_preferences.getInt(PREFERENCE_WOLFIFY_POTION_NUM, 0);
		final SharedPreferences.Editor editor = app_preferences.edit();
		// The count never drops below zero, so 2 plus -5 stores 0; commit writes synchronously.
		int newNumberOfPotions = currentNumberOfPotions + numberOfPotions;
		if(newNumberOfPotions < 0)
			newNumberOfPotions = 0;
		editor.putInt(PREFERENCE_WOLFIFY_POTION_NUM, newNumberOfPotions);
		editor.commit();
	}
    
    /*---------FULLMOON--------*/
    public void startFullMoon() {
    	shouldStartFullmoon = true;
    }
    
    /*------------UNLOCK------------*/
    public void unlockEffect(Effect ef) {
    	// Stores true under the effect's SKU key in the app preferences, then calls the
    	// effect-list refresh hook. A FreeEffectException leaves sku empty, which is logged, and
    	// the write still happens.
    	String sku = "";
    	try {
    		sku = ef.getSKU();
    	} catch (FreeEffectException e) {
    		e.printStackTrace();
    	}
    	if(sku.equals(""))
    		Log.e("Model", "sku is null!");
    	
    	SharedPreferences app_preferences = ALAppController.getSharedPreference();
    	SharedPreferences.Editor editor = app_preferences.edit();
    	editor.putBoolean(sku, true);
    	editor.commit();
    	updateEffectsHorizontalScrollView();
    }
    
    /*------------CROSS EFFECTS------------*/
    public void resetCrossEffects() {
    	// Clears all 24 Java flags, both the current and the Org sets, and switches off twelve
    	// native cross effects by index; the engine must already exist, as it does in the
    	// constructor.
    	GL2JNILib gl2JNILib = engine.getGl2jniLib();
    	bSantaOn = false;
    	bRobotOn = false;
    	bSketchOn = false;
    	bVampireOn = false;
    	bWolfOn = false;
    	bZombieOn = false;
    	bBrowOn = false;
    	bBeardOn = false;
    	bStacheOn = false;
    	bBaldOn = false;
    	bOldOn = false;
    	bFatOn = false;
    	bSantaOnOrg = false;
    	bRobotOnOrg = false;
    	bSketchOnOrg = false;
    	bVampireOnOrg = false;
    	bWolfOnOrg = false;
    	bZombieOnOrg = false;
    	bBrowOnOrg = false;
    	bBeardOnOrg = false;
    	bStacheOnOrg = false;
    	bBaldOnOrg = false;
    	bOldOnOrg = false;
    	bFatOnOrg = false;
    	gl2JNILib.setCrossEffect(2, false);
    	gl2JNILib.setCrossEffect(0, false);
    	gl2JNILib.setCrossEffect(1, false);
    	gl2JNILib.setCrossEffect(6, false);
    	gl2JNILib.setCrossEffect(4, false);
    	gl2JNILib.setCrossEffect(13, false);
    	gl2JNILib.setCrossEffect(10, false);
    	gl2JNILib.setCrossEffect(5, false);
    	gl2JNILib.setCrossEffect(15, false);
    	gl2JNILib.setCrossEffect(8, false);
    	gl2JNILib.setCrossEffect(3, false);
    	gl2JNILib.setCrossEffect(14, false);
    }
    
    /*-----------SCROLLVIEW------------*/
    public boolean didChangeEffect() {
    	return false;
    }
    
    /**
     * Leaving edit mode from here also discards any native edit that was not applied.
     */
    public void prepareToGoBackToScrollView() {
    	exitEditMode();
    	getEngine().getGl2jniLib().cancelEditResult(); // Reset unsaved fix
    }
    
    public void onViewCreated(){}
    
    public void setSelectedEffect() {
    	//Override this
    }
    
    public void scrollToStore() {
    	//Override this
    }
    
    public void updateEffectsHorizontalScrollView() {
		//Override this
	}
    
    /**
     * Shows the effect strip, hides the mix and video strips, then lets the subclass refresh the
     * effects list.
     */
    public void effectRadioButtonTapped() {
		((NewPhotoActivity)mContext).findViewById(R.id.effect_scrolls).setVisibility(View.VISIBLE);
		((NewPhotoActivity)mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity)mContext).findViewById(R.id.video_scrolls).setVisibility(View.GONE);
		updateEffectsHorizontalScrollView();
	}
    
    public void updateEffectViews(int mode) {
    	//Override this
    }
    
    //Checks if user has swiped/zoomed/etc on the image.
    public boolean didEditEnough() {
    	return engine.getGl2jniLib().didEditEnough();
    }
    
    public void showDetailEffects(int catetory) {
    	//Override this
    }
    
    /**
     * Opens the app's store page, choosing between two store URI schemes by the application's
     * store flag; if no activity can handle the Intent, nothing happens.
     */
    protected void showAppPage(String packageName){
    	try {
    		if(ApptlyApplication.isAmazonApp()) {
    			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+ packageName)));
    		} else {
    			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName)));
    		}
    	} catch(ActivityNotFoundException e) {
    		
    	}
	}
    
    /**
     * Hook run on the handler thread after a face finishes loading, just before the touch lock is
     * cleared.
     */
    public void postLoadingFace() {
    	
    }
    
    public boolean updateThumbnailIfNeeded() {
    	return false;
    }

    //Used to identify whether the effect is an interactive prop or not.
	public boolean isInteractiveProp() {
		return false;
	}
	
	public void handleActionDown() {}
	public void handleActionUp() {}
}
