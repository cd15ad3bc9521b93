/*
 * Shows a face photo through a GL renderer, lets the user pick and edit effects, and then saves,
 * deletes or shares the result as a photo, video or GIF. onCreateView builds the single Model that
 * nearly every handler uses: it is loaded from an existing gallery item when the launching intent
 * carries an image path, or created from NewPhotoActivity's current bitmap and face vectors
 * otherwise. Sharing runs from the share button, through an optional date-of-birth check and a
 * popup menu, to onMenuItemClick, which exports media, and then to launchShareMenu, which builds a
 * custom chooser whose dismissal calls goBack. goBack either leaves edit mode, finishes without
 * saving, or blocks touches and saves through buttonSaveClick on a worker thread. A contest path
 * chains a Facebook login, DownloadWebpageTask, UploadTask and an S3 upload, which ends in
 * postUploadImageToS3 and goBack.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.profileexpression.FacebookProfileMediaUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.GLView;
import ly.appt.R;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all four effect strips and as the share popup's menu listener, so
 * both kinds of input end up changing or exporting mModel.
 */
public class EffectsFragment extends LargeViewFragment implements
		EffectsHorizontalScrollView.OnEffectClickListener,
		PopupMenu.OnMenuItemClickListener {
	private static final String TAG = EffectsFragment.class.getSimpleName();

    /**
     * Renderer bound to mModel in onCreateView; its size is exposed through getGLViewWidth and
     * getGLViewHeight.
     */
    @BindView(R.id.glTestView) GLView mGlView;
    /**
     * Scaled in onActivityCreated in the same way the GL view is scaled in onCreateView.
     */
    @BindView(R.id.preview) public View mPlaceHolder;
	/**
	 * The only strip filled from mEffects here; the detail, mix and video strips are only given
	 * this fragment as their click listener.
	 */
	@BindView(R.id.effects_scroll_view)
	EffectsHorizontalScrollView mEffectsHorizontalScrollView;
	@BindView(R.id.detail_scroll_view) EffectsHorizontalScrollView mDetailHorizontalScrollView;
	@BindView(R.id.mix_scroll_view) EffectsHorizontalScrollView mMixHorizontalScrollView;
	@BindView(R.id.video_scroll_view) EffectsHorizontalScrollView mVideoHorizontalScrollView;

	/**
	 * Effect last chosen. On open it is set by matching the class of the model's effect, or of the
	 * default effect, against mEffects, and stays null when nothing matches.
	 */
	private Effect mSelectedEffect;
	/**
	 * Filled from AppEffectFactory in onCreateView; it stays null if setup threw before that
	 * point, and onActivityCreated then leaves the strips empty.
	 */
	private Effect[] mEffects;
	/**
	 * Non-null means an existing gallery item is being edited. It decides whether saving
	 * overwrites that path or creates a new item, and whether goBack may finish without saving.
	 */
	private String mPathFromIntent = null;
	
	/**
	 * Set by startShareIntent and by the profile-photo choices, and cleared at the start of each
	 * launchShareMenu call.
	 */
	public boolean mShared = false;
	/**
	 * Copied into the model only for gallery items in onCreateView, so it must be set before the
	 * view is created to have any effect.
	 */
	public boolean shouldLaunchShareMenu = false;
	boolean shouldShowMessengerDialog = false;

	private Model mModel;
	@BindView(R.id.edit_apply_button) ImageButton editApplyButton;
	@BindView(R.id.shareButton) ImageButton shareButton;
	@BindView(R.id.buttonDelete) ImageButton buttonDelete;
	@BindView(R.id.buttonSave) Button buttonSave;
	@BindView(R.id.propTutorialImageView) ImageView propTutorialImageView;
	@BindView(R.id.eyeUnderbarView) FrameLayout eyeUnderbarView;
	@BindView(R.id.mouthUnderbarView) FrameLayout mouthUnderbarView;
	@BindView(R.id.propsUnderbarView) FrameLayout propsUnderbarView;
	@BindView(R.id.filterUnderbarView) FrameLayout filterUnderbarView;

	private boolean isShowingIAP = false;
	
	/**
	 * Fetches a URL off the main thread and then reads the reply as JSON on the main thread. When
	 * "error" is true the reply's message is shown with an OK button that calls goBack; otherwise
	 * the progress bar is shown and UploadTask starts. loginToFacebook is the only caller shown.
	 */
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the url.
			try {
				return downloadUrl(urls[0]);
			} catch (IOException e) {
				// This sentence is not JSON, so the JSONObject constructor in onPostExecute throws
				// and only a stack trace is printed: no alert appears and no upload starts.
				return "Unable to retrieve web page. URL may be invalid.";
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, result);
			try {
				JSONObject json = new JSONObject(result);
				// A reply without a boolean "error" key also throws JSONException, and then
				// neither branch runs.
				if (json.getBoolean("error")) {
					String message = json.getString("message");
					Context context = getActivity();
			        AlertDialog.Builder builder = new AlertDialog.Builder(context);
			        builder.setTitle(message);
					builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialogInterface, int i) {
			            	goBack();
			            }
			        });

			        builder.create().show();
				} else {
					// Hidden again by postUploadImageToS3, either after the upload reaches 100% or
					// when there is no contest file name.
					mModel.showProgressBar();

					// Now ready to upload the image
					UploadTask task = new UploadTask();
		            task.execute("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls uploadImageToS3 on a background thread. The transfer itself continues inside
	 * TransferUtility, so onPostExecute only marks that the upload was started, and its string is
	 * only logged.
	 */
	private class UploadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			uploadImageToS3();
			return "uploading...";
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, result);
		}
	}

    /**
     * Bound to the looper of the thread that constructs the fragment; every worker thread below
     * posts its UI work through it.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The date-of-birth dialog exists only in this mode. shareButtonClick tests the same two
        // flags plus datePickerDialog != null, so in any other mode the share menu opens directly.
        if (!ALAppController.isFearYourself() && ALAppController.isAMC()) {
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.get(Calendar.YEAR);
            int monthNow = calendar.get(Calendar.MONTH);
            int dayNow = calendar.get(Calendar.DAY_OF_MONTH);

            // Starts on today's date with a zero-based month, as Calendar.MONTH returns.
            // DateSetListener is a field initializer, so it is already assigned when onCreate
            // runs.
            datePickerDialog = new FixedHoloDatePickerDialog(getActivity(), DateSetListener, yearNow, monthNow, dayNow);
            Resources r = ApptlyApplication.context().getResources();
            datePickerDialog.setTitle(r.getString(R.string.date_of_birth_title));
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_effects, container,
				false);
        // Must run before any @BindView field is used, including mGlView in the next call.
        ButterKnife.bind(this, view);
        scaleBlazarView(mGlView);
		// Any failure while building the model is caught below, and the view is still returned.
		// The screen then shows a toast instead of a rendered face, and mModel stays null if
		// neither load nor create succeeded.
		try {
			Class effectClass = null;

			// Determine whether we got here from the gallery or the results of
			// immediately taking a photo
			if (getActivity().getIntent().getExtras() != null
					&& getActivity().getIntent().getExtras()
						.containsKey(NewPhotoActivity.EXTRA_KEY_IMAGE)) {
				// The working image is loaded first, so that AppModelFactory.load reads it from
				// DataManager's working image path.
				mPathFromIntent = getActivity().getIntent().getExtras()
						.getString(NewPhotoActivity.EXTRA_KEY_IMAGE);
				DataManager.loadWorkingImage(mPathFromIntent);
				mModel = AppModelFactory.load(getActivity(), DataManager
						.getWorkingImagePath());

				// The existing item's effect class is used later to preselect the matching entry
				// in the effect strip.
				if (mModel.getEffect() != null)
					effectClass = mModel.getEffect().getClass();

				// Gallery items get the share icon, while new captures get the green check icon;
				// both run shareButtonClick.
				shareButton.setImageResource(R.drawable.dy_android_effect_screen_share_bttn);

				mModel.shouldLaunchShareMenu = shouldLaunchShareMenu;
			} else {
				// pick the default effect
				String classname = getResources()
						.getString(R.string.default_effect);
				if (!classname.equals(""))
					effectClass = Class.forName(classname);

                    shareButton.setImageResource(R.drawable.dy_effect_screen_green_check_bttn);
            }

			mEffects = AppEffectFactory.getEffects();
			mSelectedEffect = null;

			// Matching uses exact class equality, so a subclass does not match its parent; the
			// first match wins, and with no match mSelectedEffect stays null.
			if (effectClass != null)
				for (Effect effect : mEffects)
					if (effect.getClass().equals(effectClass)) {
						mSelectedEffect = effect;
						break;
					}

			// Either bring up an edit session for an existing face or the new
			// capture.
			if (mPathFromIntent == null) {
				NewPhotoActivity photoActivity = (NewPhotoActivity)getActivity();
				mModel = AppModelFactory.create(getActivity(), 
						DataManager.getWorkingImagePath(),
						photoActivity.getCurrentBitmap(),
						photoActivity.getCurrentFaceVectors(),
						mSelectedEffect,
						((NewPhotoActivity)getActivity()).isMale());
			}
            mGlView.initRenderer(mModel);

    	} catch (Exception ex) {
			Log.e(TAG, "Could not initialize Blazar rendering", ex);
			Toast.makeText(getActivity(),
					"An error occurred setting up the animation effect",
					Toast.LENGTH_LONG).show();
		}

		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Skipped when setup failed and mModel is null; the activity's progress bar is created
        // either way.
        if(mModel != null) mModel.onViewCreated();

        ((NewPhotoActivity)getActivity()).createProgressBar();
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			res = goBack();
			break;
		// Returns false, so the item is reported as not consumed; only a toast is shown here.
		case R.id.action_share:
			res = false;
			Toast.makeText(getActivity(), R.string.notice_taking_snapshot,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.action_delete:
			new ConfirmDialog().show(getFragmentManager(),
					"confirm_delete_dialog");
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	/**
	 * Returns true in every case.
	 */
	public boolean isNewFace(){
		return true;
	}

	/**
	 * Returns true when edit mode is cancelled or an unchanged gallery item is closed. It returns
	 * false when the fragment is detached or when a save is started. The save path blocks touches
	 * and later calls buttonSaveClick, which finishes the activity.
	 */
	boolean goBack() 
	{
		boolean res = false;
		final Activity activity = getActivity();
		if (activity == null)
			return res;
		
		// Edit mode is detected by the visibility of edit_control_view in the activity layout, not
		// by state kept in this fragment.
		if(activity.findViewById(R.id.edit_control_view) != null && 
			activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE){
			//edit mode exit without saving
			mModel.getEngine().getGl2jniLib().cancelEditResult();

			mModel.exitEditMode();

			res = true;
		}
		else {
			boolean shouldSave = false;
			if (mModel.didChangeEffect()) shouldSave = true;

			mModel.prepareToGoBackToScrollView();

			// Example: a gallery item reopened with the same effect finishes at once. A new
			// capture, where mPathFromIntent is null, always goes to the save branch even if
			// nothing changed.
			if (mPathFromIntent != null && !shouldSave) {
				// Don't overwrite the existing photo in gallery unless they
				// actually changed something
				activity.setResult(Activity.RESULT_OK, new Intent());
				activity.finish();
				activity.overridePendingTransition(R.anim.fadein,
						R.anim.fadeout);
				res = true;
			} else {
				// Block touches while saving
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

				new Thread() {
					public void run() {
						try {
							// Short pause before the thumbnail update; an interruption is ignored
							// and the work continues.
							Thread.sleep(50);
						} catch (Exception e) {
						}

						int timeElapsed = 0;
						// When the thumbnail was rewritten, saving is posted 1000 ms later;
						// otherwise it is posted with a delay of 0. Either way buttonSaveClick
						// runs on the handler's thread and starts its own worker.
						if (mModel.updateThumbnailIfNeeded())
							timeElapsed = 1000; 

						handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() {
								buttonSaveClick();
							}
						}, timeElapsed);
					}
				}.start();
			}
		}

		return res;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        scaleBlazarView(mPlaceHolder);

		// mEffects is null only when onCreateView failed early; in that case no strip gets a
		// listener.
		if (mEffects != null) {
			mEffectsHorizontalScrollView.addEffects(mEffects);
			mEffectsHorizontalScrollView.setOnEffectClickListener(this);
			mDetailHorizontalScrollView.setOnEffectClickListener(this);
			mMixHorizontalScrollView.setOnEffectClickListener(this);
			mVideoHorizontalScrollView.setOnEffectClickListener(this);

			if (mEffects.length > 0) 
			{
				// May pass null when no effect matched in onCreateView.
				mEffectsHorizontalScrollView.setSelectedEffect(mSelectedEffect);
			}
			
	    	// Lets the model refresh its own strip state and selection after the strips have been
	    	// filled and given listeners.
	    	if(mModel!=null){
    			mModel.updateEffectsHorizontalScrollView();
   				mModel.setSelectedEffect();
    		}
		}
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);

		// Each manager exists only after its login method has run; both receive every result, and
		// the SDK decides which request it belongs to.
		if(callbackManager != null){
			callbackManager.onActivityResult(request, result, data);
		}

		if(callbackManagerContest != null){
			callbackManagerContest.onActivityResult(request, result, data);
		}
	}

	/**
	 * Applies the effect to the model and then calls onResume directly, which resets the model's
	 * snapshot so a later share takes a fresh one. Returns true to mark the click handled.
	 */
	@Override
	public boolean onEffectClick(Effect effect, EffectView effectView) {
		mSelectedEffect = effect;

		mModel.setEffect(effect);
		onResume();
		return true;
	}

	@OnClick(R.id.buttonDelete) public void buttonDeleteClick() {
		new ConfirmDialog().show(getFragmentManager(),
				"confirm_delete_dialog");
	}

	/**
	 * If didEditEnough, feature points are saved and the native edit is applied; gallery items
	 * also have their points written next to the item, and didEdit is set. The exit from edit mode
	 * is only requested through shouldExitEditMode. Otherwise edit mode is left and the native
	 * edit is cancelled.
	 */
	@OnClick(R.id.edit_apply_button) public void editApplyButtonClick() {
		if(mModel.didEditEnough()) {
			mModel.showProgressBar();

			mModel.saveFeaturePoints();

			mModel.getEngine().getGl2jniLib().applyEditResult();

			if (mPathFromIntent != null) {
				DataManager
						.saveWorkingFeaturePoints(new File(mPathFromIntent));
				mModel.didEdit = true;
			}

			mModel.shouldExitEditMode = true;
			mModel.hideProgressBar();
		} else {
			mModel.exitEditMode();
			//edit mode exit without saving
			mModel.getEngine().getGl2jniLib().cancelEditResult();

            // Removes the touch block that goBack's save path sets.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Reached from the Save button and from goBack's posted runnable; both arrive on the handler's
	 * thread, and the file work runs on the new thread below.
	 */
	@OnClick(R.id.buttonSave) public void buttonSaveClick()
	{
		new Thread() 
		{
			public void run() {
				// A gallery item is overwritten at its own path, and a new capture is saved to a
				// new one. Finishing is posted back and skipped if the fragment has detached.
				// A prop moved since the effect file was last written is written first, as goBack does.
				mModel.updateThumbnailIfNeeded();
				if (mPathFromIntent != null) {
					DataManager.saveWorkingImage(new File(mPathFromIntent));
				} else {
					DataManager.saveWorkingImage();
				}

				handler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (getActivity() != null) {
							getActivity().setResult(Activity.RESULT_OK, new Intent());
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Once DateSetListener stores the DidVerifyAge flag, later taps skip the dialog for good.
	 */
	@OnClick(R.id.shareButton) public void shareButtonClick() {
		boolean didVerifyAge = ALAppController.getSharedPreference().getBoolean(didVerifyAgeKey, false);
		// Ask for the date of birth before sharing until the age has been verified
		if (!ALAppController.isFearYourself() && ALAppController.isAMC() && !didVerifyAge && datePickerDialog != null) {
            Resources r = ApptlyApplication.context().getResources();
            // The title is set again before each show, from the application context's resources.
            datePickerDialog.setTitle(r.getString(R.string.date_of_birth_title));
            datePickerDialog.show();
		} else {
			showShareMenu();
		}
	}

	/**
	 * The new thread only posts back to the handler, so the popup is always built on the handler's
	 * thread. That lets DateSetListener and other callers use this without caring which thread
	 * they are on. Menu clicks arrive in onMenuItemClick.
	 */
	void showShareMenu() {

		new Thread() {
			public void run() {
				handler.post(new Runnable()
				{
					@Override
					public void run() {
						PopupMenu popup = new PopupMenu(EffectsFragment.this.getActivity(), shareButton);
						popup.setOnMenuItemClickListener(EffectsFragment.this);
						popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
							@Override
							public void onDismiss(PopupMenu popupMenu) {
							}
						});
						MenuInflater inflater = popup.getMenuInflater();
						inflater.inflate(R.menu.actions, popup.getMenu());
						// Force the popup menu to show icons
						try {
							// Reaches the popup's private mPopup helper by reflection and calls
							// its setForceShowIcon(true). If the field or method is missing, the
							// exception is printed and the popup is shown without icons.
							Field mPopup = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
							mPopup.setAccessible(true);
							Object menuPopupHelper = mPopup.get(popup);
							Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass()
									.getName());
							Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
							setForceIcons.invoke(menuPopupHelper, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

						popup.show();
					}
				});
			}
		}.start();
	}

	/**
	 * Hides all four tab underlines so that the tab handlers can show exactly one.
	 */
	void hideAllUnderbarView() {
		eyeUnderbarView.setVisibility(View.INVISIBLE);
		mouthUnderbarView.setVisibility(View.INVISIBLE);
		propsUnderbarView.setVisibility(View.INVISIBLE);
		filterUnderbarView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Tabs pass 0 to 3 to showDetailEffects: 0 for eye, 1 for mouth, 2 for props and 3 for filter.
	 * Every tab except props hides the prop tutorial.
	 */
	@OnClick(R.id.eyeButton) public void pressedEyeButton() {
		hideAllUnderbarView();
		eyeUnderbarView.setVisibility(View.VISIBLE);

		mModel.showDetailEffects(0);

		if (propTutorialImageView != null) {
			propTutorialImageView.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick(R.id.mouthButton) public void pressedMouthButton(){
		hideAllUnderbarView();
		mouthUnderbarView.setVisibility(View.VISIBLE);

		mModel.showDetailEffects(1);

		if (propTutorialImageView != null) {
			propTutorialImageView.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick(R.id.propsButton) public void pressedPropsButton(){
		hideAllUnderbarView();
		propsUnderbarView.setVisibility(View.VISIBLE);

		mModel.showDetailEffects(2);

		// The tutorial appears only while didShowPropTutorial is false and the current prop is
		// interactive; nothing here marks it as shown.
		if (!ALAppController.didShowPropTutorial()) {
			if (mModel.isInteractiveProp()) {
				// Show prop tutorial
				propTutorialImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@OnClick(R.id.filterButton) public void pressedFilterButton(){
		hideAllUnderbarView();
		filterUnderbarView.setVisibility(View.VISIBLE);

		mModel.showDetailEffects(3);

		if (propTutorialImageView != null) {
			propTutorialImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True only from a props tab press until another tab hides its underline.
	 */
	public boolean isShowingPropEffectPicker() {
		if (propsUnderbarView != null && propsUnderbarView.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;
	}

	/**
	 * Created by loginToFacebook and by loginToFacebookForContest respectively, and fed by
	 * onActivityResult.
	 */
	CallbackManager callbackManager;
    CallbackManager callbackManagerContest;

	/**
	 * With a current access token the profile is fetched at once. Otherwise a fresh callback
	 * manager is registered and login starts, and its result arrives through onActivityResult.
	 * Only a successful login continues to getFacebookID; cancel and error are only logged.
	 */
	void loginToFacebookForContest() {
		if (AccessToken.getCurrentAccessToken() != null) {
			getFacebookID();
		} else {
			callbackManagerContest = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManagerContest, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.e(TAG, "fb login success");
					getFacebookID();
				}

				@Override
				public void onCancel() {
					Log.e(TAG, "fb login cancel");
				}

				@Override
				public void onError(FacebookException exception) {
					Log.e(TAG, "fb login error");
				}
			});

			LoginManager.getInstance().logInWithReadPermissions(EffectsFragment.this, Arrays.asList
					("public_profile", "email"));
		}
	}

	/**
	 * Requests the user's id, name, email, gender and birthday. The email goes to
	 * ALAppController.emailForContest and an md5 of the id goes to shared preferences, and then
	 * the contest file name is fetched. A reply without "email" throws before the id is hashed, so
	 * nothing is stored.
	 */
	void getFacebookID() {
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						Log.v("LoginActivity", response.toString());
						if (object != null) {
							try {
								ALAppController.emailForContest = object.getString("email");
								String facebookId = object.getString("id");

								// Store only the hashed facebook user id.
								if (facebookId != null && !facebookId.equals("")) {
									String hashedFbId = ALAppController.md5(facebookId);

									SharedPreferences prefs = ALAppController.getSharedPreference();
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString(
											ALAppController.HASHED_FACEBOOK_ID_KEY, hashedFbId);
									// commit writes synchronously on the thread that runs this
									// callback.
									editor.commit();
								}

								ALAppController.currentFileNameForContestSubmit = ALAppController.getFileNameForContestSubmit();
								if (ALAppController.currentFileNameForContestSubmit != null
										&& !ALAppController.currentFileNameForContestSubmit.equals("")) {

									// The posted runnable is empty, so a found file name only
									// leaves currentFileNameForContestSubmit set for
									// uploadImageToS3 to read.
									handler.post(new Runnable() {
										@Override
										public void run() {
										}
									});
								} else {
									Log.e(TAG, "No file name.");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,gender,birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}

    final String didVerifyAgeKey = "DidVerifyAge";
    /**
     * Built in onCreate only when the age check applies, and null otherwise.
     */
    DatePickerDialog datePickerDialog;
	AlertDialog contestAlertDialog;

	/**
	 * Compares the chosen date with today minus 13 years. Both calendars carry the current time of
	 * day and target is created after cal, so a birth date exactly thirteen years ago is not
	 * earlier and is rejected, while one day before passes. A rejection stores nothing and shows
	 * no menu, so the next share tap asks again.
	 */
	DatePickerDialog.OnDateSetListener DateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
					Log.d("DatePicker", "year:"+year+" monthOfYear:"+monthOfYear+" dayOfMonth:"+dayOfMonth);
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					cal.add(Calendar.YEAR, -13);

					Calendar target = Calendar.getInstance();
					target.set(year, monthOfYear, dayOfMonth);
                    boolean didAcceptAgeStatement = target.compareTo(cal) < 0;
					if (didAcceptAgeStatement) {
                        SharedPreferences app_preferences = ALAppController.getSharedPreference();
						    SharedPreferences.Editor editor = app_preferences.edit();
						    editor.putBoolean(didVerifyAgeKey, true);
						    editor.commit();
                    }

					if (didAcceptAgeStatement) {
						showShareMenu();
					} 
				}
			};

    /**
     * False when there is no active network, because getActiveNetworkInfo returns null in that
     * case, and also when the active network is not connected.
     */
    boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Its OK button only closes the dialog.
     */
    void showOfflineAlert() {
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.offline_title);
        builder.setMessage(R.string.offline_message);
        builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing
            }
        });

        builder.create().show();
    }

	/**
	 * Posts to the handler, so uploadImageToS3's paths can end the flow from any thread; goBack
	 * may then save or finish the activity.
	 */
	void postUploadImageToS3() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mModel.hideProgressBar();
				goBack();
			}
		});
	}

	/**
	 * Builds a TransferUtility from Cognito credentials and uploads the exported file under the
	 * contest file name as the object key. With no contest file name, nothing is uploaded and the
	 * flow only goes back. contestFileFormat picks the exported video or the exported JPEG.
	 */
	void uploadImageToS3() {
		Context context = ApptlyApplication.context();

		String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
		String bucket = "assets.photo-app.example";

		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				context,
				COGNITO_POOL_ID, // Identity Pool ID
				Regions.US_EAST_1 // Region
		);

		AmazonS3 s3 = new AmazonS3Client(credentialsProvider);

		// Create a transfer utility
		TransferUtility transferUtility = new TransferUtility(s3, context);

        String filenameToSave = ALAppController.currentFileNameForContestSubmit;
		if (filenameToSave == null || filenameToSave.equals("")) {
			postUploadImageToS3();
			return;
		}

		String filenameToUpload = mModel.currentJpegName;
		if (ALAppController.contestFileFormat == ALAppController.ContestFileFormat.VIDEO) {
			filenameToUpload = mModel.currentVideoName;
		}

		// The local file is the exported media under DataManager's export path, so it must have
		// been saved before this runs.
		String fullPath = DataManager.getExportPath() + "/" + filenameToUpload;
		File jpegFile = new File(fullPath);

		TransferObserver observer = transferUtility.upload(
				bucket,					// bucket
				filenameToSave,			// filename to save
				jpegFile);

		// State changes are ignored and errors only print a stack trace. The progress bar is
		// hidden only through the 100% path or the empty-name path above.
		observer.setTransferListener(new TransferListener() {

			@Override
			public void onStateChanged(int id, TransferState state) {
			}

			@Override
			public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
				// Guards the division below; a total of zero only logs.
				if (bytesTotal == 0) {
					Log.e(TAG, "bytesTotal is " + bytesTotal);
					return;
				}

				// Multiplying in long before dividing keeps large files from overflowing. Example:
				// 512 of 2048 bytes gives 51200 / 2048 = 25.
				int percentage = (int) (bytesCurrent * 100 / bytesTotal);
				Log.e(TAG, "uploading... " + percentage + "%");

				// Integer division floors, so 100 is reached only when every byte is sent.
				// Example: 2047 of 2048 gives 204700 / 2048 = 99.
				if (percentage == 100) {
					postUploadImageToS3();

					String submitSuccess = "The image is submitted to the contest!";
					if (ALAppController.contestFileFormat == ALAppController.ContestFileFormat.VIDEO) {
						submitSuccess = "The video is submitted to the contest!";
					}

					// The activity is read on the listener's thread and the toast is posted to the
					// handler; a detached fragment gets no toast.
					final Activity activity = getActivity();
					if (activity != null) {
						final String finalSubmitSuccess = submitSuccess;
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(activity, finalSubmitSuccess, Toast
										.LENGTH_LONG).show();
							}
						});
					}
				}
			}

			@Override
			public void onError(int id, Exception ex) {
				ex.printStackTrace();
			}

		});
	}

	// Given a URL, establishes an HttpUrlConnection and retrieves
	// the web page content as a InputStream, which it returns as
	// a string.
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();
			Log.d(TAG, "The response is: " + response);
			is = conn.getInputStream();

			// Convert the InputStream into a string
			String contentAsString = convertStreamToString(is);

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
			return contentAsString;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Each line is appended with "\n", so non-empty content always ends in a newline. A read error
	 * is printed and whatever was read before it is returned. The stream is closed here as well as
	 * by the caller.
	 */
	private String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Always registers a new callback manager and starts login. On success it reads the profile
	 * email, builds the query URL and, when online, starts DownloadWebpageTask and opens the share
	 * intent at once, without waiting for the task. When offline it only logs, and a profile
	 * without an email stops at the JSONException.
	 */
	void loginToFacebook(final String shareCategory, final String shareLabel) {

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.e(TAG, "fb login success");

				GraphRequest request = GraphRequest.newMeRequest(
			    loginResult.getAccessToken(),
			    new GraphRequest.GraphJSONObjectCallback() {
			        @Override
			        public void onCompleted(
			          JSONObject object,
			          GraphResponse response) {
			            Log.v("LoginActivity", response.toString());
			            if (object != null) {
			            	try {
								String email = object.getString("email");

								String url = "https://sweeps.services.example/?";
								url += "channel=amc&";
								url += "sweep-id=YOUR_SWEEP_ID&";
								url += "application=sweeps&";
								url += "application_xid=YOUR_SWEEP_ID&";
								url += "action=submit&";
								// Uri.encode escapes characters such as @ and + so that the email
								// stays a single query value.
								url += "email=" + Uri.encode(email) + "&";
								url += "optin_the_walking_dead=yes&";
								url += "__ga_uid=YOUR_GA_UID&";
								url += "use_sqs=";

								// Performs the same test as isConnected, inline.
								ConnectivityManager connMgr = (ConnectivityManager) getActivity()
										.getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo networkInfo = connMgr
										.getActiveNetworkInfo();
								if (networkInfo != null && networkInfo.isConnected()) {

									new DownloadWebpageTask().execute(url);
									ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);

									startShareIntent();
								} else {
									Log.e(TAG, "No network connection available.");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
				    	}
			    	}
			    });

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email,gender,birthday");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				Log.e(TAG, "fb login cancel");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.e(TAG, "fb login error");
			}
		});

		// Login needs the email permission because both profile callbacks read the "email" field.
		LoginManager.getInstance().logInWithReadPermissions(EffectsFragment.this, Arrays.asList
				("public_profile", "email"));
	}

	/**
	 * Offers two rows. Row 0 starts the profile-picture flow with imgUri, which launchShareMenu
	 * must already have set. Row 1 shares straight away when an access token exists; otherwise
	 * loginToFacebook runs and shares from its own callback. Cancel only closes the dialog.
	 */
	void handleShareToFacebook(final String shareCategory, final String shareLabel) {
		Resources r = ApptlyApplication.context().getResources();

		final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setTitle("");

        builder.setItems(
 		   new CharSequence[]
 		   {r.getString(R.string.use_as_profile_photo), r.getString(R.string.share_to_facebook), }, 
 		   new DialogInterface.OnClickListener() 
 		   {
 		       public void onClick(DialogInterface dialog, int which) 
 		       {
 		           switch (which) 
 		           {
 		               case 0:                                                              
 		            	  mShared = true;
 		            	  ALAppController.shouldShowInterstitial = true;
 		            	  ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
 		            	  deepLinkIntoFacebookProfilePictureFlow(getActivity(), imgUri);                                    
 		            	  break;
 		               case 1:
		            		// With a token the empty branch falls through to logging and sharing;
		            		// without one, the break leaves the sharing to loginToFacebook.
		            		if (AccessToken.getCurrentAccessToken() != null) {

							} else {
								loginToFacebook(shareCategory, shareLabel);
								break;
							}

                               ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);

                               startShareIntent();
 		                   break;
 		             default:
 		            	 break;
 		           }
 		       }     
 		   });
        
        builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        
        builder.create().show();        
	}

    /**
     * Same two-row choice as handleShareToFacebook, but row 0 sets a profile video; imgUri holds
     * the exported video URI in VIDEO mode.
     */
    void handleShareToFacebookVideo(final String shareCategory, final String shareLabel) {
        Resources r = ApptlyApplication.context().getResources();

        final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("");

        builder.setItems(
                new CharSequence[]
                {r.getString(R.string.use_as_profile_video), r.getString(R.string.share_to_facebook), },
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                mShared = true;
                                ALAppController.shouldShowInterstitial = true;
                                ALAppController.logEvent(shareCategory, "FB Profile", shareLabel, -1);
                                deepLinkIntoFacebookProfileVideoFlow(getActivity(), imgUri);
                                break;
                            case 1:
                                if (AccessToken.getCurrentAccessToken() != null) {

                                } else {
                                    loginToFacebook(shareCategory, shareLabel);
                                    break;
                                }

                                ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);

                                startShareIntent();
                                break;
                            default:
                                break;
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.create().show();
    }

    /**
     * Passes the app id from resources and this package's name along with the media URI.
     */
    public void deepLinkIntoFacebookProfilePictureFlow(Context context,
			Uri imageUri) {
			FacebookProfileMediaUtils.setProfilePicture(context, context.getResources().getString(R.string.facebook_app_id), context.getPackageName(), imageUri);

		}

    public void deepLinkIntoFacebookProfileVideoFlow(Context context,
                                                         Uri videoUri) {
        FacebookProfileMediaUtils.setProfileVideo(context, context.getResources().getString(R.string.facebook_app_id), context.getPackageName(), videoUri);

    }
	
	/**
	 * Only status 0 counts as available. launchShareMenu uses this picture check for both photo
	 * and video shares.
	 */
	public boolean canDeepLinkIntoFacebookProfilePictureFlow(Context context) {
		int deepLinkStatus = FacebookProfileMediaUtils.canSetProfilePicture(context);
		return deepLinkStatus == 0;
	}

    public boolean canDeepLinkIntoFacebookProfileVideoFlow(Context context) {
        int deepLinkStatus = FacebookProfileMediaUtils.canSetProfileVideo(context);
        return deepLinkStatus == 0;
    }

	/**
	 * The first matching rule wins; each rule matches on the visible label or on the task
	 * affinity. Example: label "Gmail" logs "Email", and anything unmatched logs "More".
	 */
	void logShareEvent(String appName, String taskAffinity, String shareCategory, String shareLabel) {
		if (appName.equals("Messages") || taskAffinity.equals("android.task.mms")) {
			ALAppController.logEvent(shareCategory, "SMS", shareLabel, -1);
		} else if (appName.equals("Instagram") || taskAffinity.equals("com.instagram.android.ShareHandlerActivity")) {
			ALAppController.logEvent(shareCategory, "Instagram", shareLabel, -1);
		} else if (appName.equals("Twitter") || taskAffinity.equals("com.twitter.android")) {
			ALAppController.logEvent(shareCategory, "Twitter", shareLabel, -1);
		} else if (appName.equals("Gmail") || appName.equals("Email") || taskAffinity.equals("com.android.email")) {
			ALAppController.logEvent(shareCategory, "Email", shareLabel, -1);
		} else if (appName.equals("WhatsApp") || taskAffinity.equals("com.whatsapp")) {
			ALAppController.logEvent(shareCategory, "WhatsApp", shareLabel, -1);
		} else if (appName.equals("LINE") || taskAffinity.equals("jp.naver.line.android")) {
			ALAppController.logEvent(shareCategory, "LINE", shareLabel, -1);
		} else if (appName.equals("Messenger") || taskAffinity.equals("com.facebook.orca")) {
			ALAppController.logEvent(shareCategory, "Messenger", shareLabel, -1);
		} else if (appName.equals("Facebook") || taskAffinity.equals("com.facebook.katana")) {
            ALAppController.logEvent(shareCategory, "Facebook", shareLabel, -1);
        } else {
			ALAppController.logEvent(shareCategory, "More", shareLabel, -1);
		}
	}

	enum ShareMode {PHOTO, VIDEO, GIF};

	/**
	 * Built by launchShareMenu and reused by the row click handler, the Facebook dialogs and
	 * startShareIntent. Each row tap overwrites its package.
	 */
	Intent shareIntent;
	String shareSubject;
	String shareBody;
	/**
	 * Kept in the same order as the chooser rows, so a row position indexes directly into this
	 * list.
	 */
	List<ResolveInfo> appInfo;
	Uri imgUri;
	AlertDialog shareDialog;

	/**
	 * Chooses the file name and MIME type from the mode, and then builds the ACTION_SEND intent,
	 * the chooser rows and the dialog on the UI thread. That allows callers on worker threads,
	 * such as the save path in onMenuItemClick. It returns quietly if the fragment is detached.
	 */
	public void launchShareMenu(final ShareMode shareMode) {
        final Activity activity = getActivity();
        if (activity == null) return;

        mShared = false;

        String fileName = "";
        String mediaType = "";
        switch (shareMode) {
            case PHOTO:
                fileName = mModel.currentJpegName;
				mediaType  = "image/*";
                break;
            case VIDEO:
                fileName = mModel.currentVideoName;
				mediaType  = "video/*";
                break;
            case GIF:
                // String.replace changes every "mp4" in the name. Example: "clip.mp4" becomes
                // "clip.gif", and a name with "mp4" elsewhere in it changes there too.
                fileName = mModel.currentVideoName.replace("mp4", "gif");
				mediaType  = "image/gif";
                break;
        }

        String fullPath = "file://" + DataManager.getExportPath() + "/" + fileName;
        imgUri = Uri.parse(fullPath);

		final Resources r = ApptlyApplication.context().getResources();

		final String finalMediaType = mediaType;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Create intent to show chooser
				shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.setType(finalMediaType);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

				// Setup body
				String shortLink = ALAppController.getTapstreamPrefix();
				if (ALAppController.isFearYourself()) {
					switch (shareMode) {
						case PHOTO:
							shortLink += ALAppController.getTapstreamPhotoSuffix();
							break;
						case VIDEO:
							shortLink += ALAppController.getTapstreamVideoSuffix();
							break;
						case GIF:
							shortLink += ALAppController.getTapstreamGifSuffix();
							break;
					}
				} else {
					shortLink += ALAppController.getTapstreamWOMSuffix();
				}
				final String finalShortLink = shortLink;

				shareBody = r.getString(R.string.share_text) + "\n\n" + shortLink;
				shareSubject = ALAppController.getAppName();
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

				final PackageManager pm = activity.getPackageManager();
				// Lists every activity that can receive this ACTION_SEND with the chosen MIME
				// type.
				appInfo = pm.queryIntentActivities(shareIntent, 0);

				ResolveInfo fbResolveInfo = null;
				CustomData fbData = null;
				List<CustomData> list = new ArrayList<CustomData>();
				List<ResolveInfo> listed = new ArrayList<ResolveInfo>();

				// Only apps whose icon is a BitmapDrawable get a row; apps with other Drawable
				// types are left out.
				for (ResolveInfo ri : appInfo) {
					CustomData data = new CustomData();

					data.setTextData((String)ri.loadLabel(pm));

					Drawable icon = ri.loadIcon(pm);
					if(icon!=null){
						if(icon instanceof BitmapDrawable ){
							BitmapDrawable b = (BitmapDrawable)icon;
							data.setImageData(b.getBitmap());
							listed.add(ri);

							// Facebook is moved to the top of the list
							if (ri.loadLabel(pm).equals("Facebook")) {
								if (!ALAppController.isFearYourself()) {
									fbResolveInfo = ri;
									fbData = data;
									continue;
								}
							}

							list.add(data);
						}
					}
				}

				// Apps without a row leave appInfo too, so each row position names its own app.
				appInfo.retainAll(listed);

				// Moving the same app to index 0 in both lists keeps each row aligned with its
				// ResolveInfo.
				if (fbResolveInfo != null && fbData != null) {
					appInfo.remove(fbResolveInfo);
					appInfo.add(0, fbResolveInfo);

					list.add(0, fbData);
				}

				// With no rows only a toast appears; no dialog is shown, so goBack is not
				// triggered.
				if (list.size() <= 0) {
					Toast.makeText(EffectsFragment.this.getActivity(),
							"An error occurred setting up the share sheet",
							Toast.LENGTH_LONG).show();
				}
				else {
					// Add the Horde app into the list
					if (!ALAppController.isFearYourself()) {
						// The Horde row is prepended last, so the order becomes Horde, Facebook,
						// then the rest. Its synthetic ResolveInfo has no task affinity, which
						// sends its click into the null branch below.
						CustomData data = new CustomData();

						data.setTextData(r.getString(R.string.your_horde));
						data.setDescriptionTextData(r.getString(R.string.grow_your_horde));
						data.setImageData(BitmapFactory.decodeResource(r, R.drawable.horde_button));
						data.setNumOfHordeData(Integer.toString(ALAppController.numOfHorde));
						ResolveInfo ri = new ResolveInfo();
						ri.nonLocalizedLabel = "Your Horde";
						ri.activityInfo = new ActivityInfo();
						ri.activityInfo.packageName = "Your Horde";
						appInfo.add(0, ri);
						list.add(0, data);
					}

					ListView lv = new ListView(activity);
					CustomAdapter adapter = new CustomAdapter(activity, 0, list);
					lv.setAdapter(adapter);
					lv.setScrollingCacheEnabled(false);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							// Depends on appInfo and the adapter list having the same order.
							// Example: with the Horde row present, position 0 is Horde and
							// position 1 is Facebook.
							ResolveInfo ri = appInfo.get(position);
							shareIntent.setPackage(ri.activityInfo.packageName);

							String appName = (String) ri.loadLabel(pm);
							String taskAffinity = ri.activityInfo.taskAffinity;
							String shareCategory = "Share Platform";
							String shareLabel = "";

							switch (shareMode) {
								case PHOTO:
									shareLabel = "Photo";
									break;
								case VIDEO:
									shareLabel = "Video";
									break;
								case GIF:
									shareLabel = "GIF";
									break;

							}

							// A row without a task affinity, like the synthetic Horde row, is
							// handled here. Horde copies the short link to the clipboard, logs a
							// referral and stops; any other such app is logged as More and shared.
							if(appName==null || taskAffinity==null){
								if (appName.equals("Your Horde")) {
									ClipboardManager clipboard = (ClipboardManager)
											getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("Link to your Horde", finalShortLink);
									clipboard.setPrimaryClip(clip);

									ALAppController.logEvent("Share Action", "Referral", shareLabel, -1);

									showCopiedLinkAlert();
									return ;
								}

								ALAppController.logEvent(shareCategory, "More", shareLabel, -1);
							}
							else {
								// Facebook in photo or video mode, with the profile flow available
								// and outside isFearYourself mode, opens the two-row Facebook
								// dialog instead of sharing directly. A GIF is always logged and
								// shared directly.
								if (shareMode == ShareMode.PHOTO || shareMode == ShareMode.VIDEO) {
									if (appName.equals("Facebook") &&
											canDeepLinkIntoFacebookProfilePictureFlow
													(getActivity()) && (!ALAppController.isFearYourself())) {
										if (shareMode == ShareMode.PHOTO) {
											handleShareToFacebook(shareCategory, shareLabel);
										} else{

											handleShareToFacebookVideo(shareCategory, shareLabel);
										}
										return;
									} else {
										logShareEvent(appName, taskAffinity, shareCategory, shareLabel);
									}
								} else {
									logShareEvent(appName, taskAffinity, shareCategory, shareLabel);
								}
							}

							startShareIntent();
						}
					});
					int titleRes = 0;
					switch (shareMode) {
						case PHOTO:
							titleRes = R.string.action_share_image;
							break;
						case VIDEO:
							titleRes = R.string.action_share_video;
							break;
						case GIF:
							titleRes = R.string.action_share_gif;
							break;

					}
					// Tapping a row leaves the dialog open. Done, back or an outside touch dismiss
					// it, and every dismissal runs goBack, which either saves or finishes the
					// activity.
					shareDialog = new AlertDialog.Builder(activity)
							.setTitle(titleRes)
							.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
								}
							})
							.setView(lv).create();
					shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
						}
					});
					shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							goBack();
						}
					});
					shareDialog.show();
				}
			}
		});
    }

	/**
	 * Holds one chooser row. Text and image are set for every row with an icon; the description
	 * and horde count are set only on the Horde row.
	 */
	public class CustomData {
	    private Bitmap	imageData_;
	    private String	textData_;
	    private String	descriptionTextData_;
	    private String	numOfHordeData_;
	    
	    public void setImageData(Bitmap image)
	    {
	    	imageData_ = image;
	    }
	    
	    public Bitmap getImageData()
	    {
	       return imageData_;  
	    }
	    
	    public void setTextData(String text)
	    {
	    	textData_ = text;
	    }
	    
	    public String getTextData()
	    {
	       return textData_;
	    }

	    public void setDescriptionTextData(String text)
	    {
	    	descriptionTextData_ = text;
	    }
	    
	    public String getDescriptionTextData()
	    {
	       return descriptionTextData_;
	    }
	    
	    public void setNumOfHordeData(String text)
	    {
	    	numOfHordeData_ = text;
	    }
	    
	    public String getNumOfHordeTextData()
	    {
	       return numOfHordeData_;
	    }
	}
	
	/**
	 * Inflates image_list_view rows and reuses convertView when the list passes one back.
	 */
	public class CustomAdapter extends ArrayAdapter<CustomData> {
		 private LayoutInflater	layoutInflater_;
		
		 public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
		        super(context, textViewResourceId, objects); 
		        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
		 
		 @Override	
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {	
		     CustomData item = getItem(position); 
		     if (null == convertView)
		     {
		        convertView = layoutInflater_.inflate(R.layout.image_list_view, null);	
		     }
		     
		     ImageView imageView = (ImageView)convertView.findViewById(R.id.image);	
		     Bitmap bitmap = item.getImageData();
		     // When the bitmap is null, a recycled row keeps the image it showed before.
		     if (null != bitmap)
		     {	
		        imageView.setImageBitmap(bitmap);
		     }
		     
		     TextView textView = (TextView)convertView.findViewById(R.id.text);	
		     textView.setText( item.getTextData()); 
		     
		     String description = item.getDescriptionTextData();
		     
		     TextView descriptionTextView = (TextView)convertView.findViewById(R.id.description);	
		     TextView numOfHordeTextView = (TextView)convertView.findViewById(R.id.numOfHorde);	
		     
		     // Heights are 0 so that weight alone sizes the views. With no description the title
		     // takes weight 1 and the description weight 0; with one, the two split 0.5 and 0.5.
		     if( description == null || description.length() <= 0)	
		     {	
		    	 descriptionTextView.setText( ""); 
		    	 numOfHordeTextView.setText( ""); 
		    	 
		    	 TableLayout.LayoutParams lTextView = new TableLayout.LayoutParams(
				         TableLayout.LayoutParams.WRAP_CONTENT, // width
				         0, // height
				         1  // weight
				      );
		    	 
				 TableLayout.LayoutParams lDescriptionView = new TableLayout.LayoutParams(
				         TableLayout.LayoutParams.WRAP_CONTENT, // width
				         0, // height
				         0  // weight
				      );
				 
		    	 textView.setLayoutParams(lTextView);
		    	 descriptionTextView.setLayoutParams(lDescriptionView);
		    	 
		    	} else {
		    		descriptionTextView.setText( description);
		    		numOfHordeTextView.setText( item.getNumOfHordeTextData());
		    		
           		 	TableLayout.LayoutParams lTextView = new TableLayout.LayoutParams(
           			         TableLayout.LayoutParams.WRAP_CONTENT, // width
           			         0, // height
           			         0.5f  // weight
           			      );
           		 	
    				TableLayout.LayoutParams lDescriptionView = new TableLayout.LayoutParams(
			         TableLayout.LayoutParams.WRAP_CONTENT, // width
			         0, // height
			         0.5f  // weight
			      );
    		  	 	
    		  	 	textView.setLayoutParams(lTextView);
    		  	 	descriptionTextView.setLayoutParams(lDescriptionView);
		    	}
		     
		     return convertView;	
		   }	
	}	

	/**
	 * Shown after the Horde row copies the short link; OK only closes it.
	 */
	void showCopiedLinkAlert() {
		Resources r = ApptlyApplication.context().getResources();
		final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(r.getString(R.string.link_copied_title));
        builder.setMessage(r.getString(R.string.link_copied_message));
        builder.setNegativeButton(R.string.ok,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show(); 
	}

	/**
	 * Requires launchShareMenu to have built shareIntent first. Its package is whatever the last
	 * tapped row set, and both flags are set before the activity starts.
	 */
	void startShareIntent() {
		mShared = true;
		ALAppController.shouldShowInterstitial = true;

		startActivity(shareIntent);
	}

	/**
	 * Save takes a new snapshot, waits for it on a worker thread, saves it to the gallery and
	 * opens the photo chooser. Video and GIF set isExportingGif, start the export, wait for
	 * isSavingVideo to clear and then post the chooser. Share opens the photo chooser at once
	 * without a new snapshot. Unknown items return false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) 
	{
		boolean res = true;

		switch (menuItem.getItemId())
		{	
			case R.id.action_save:
				mModel.takeSnapshotForShare();

				new Thread()
				{
					public void run()
					{
						try
						{
							// Polls every 50 ms with no time limit; an interruption ends the wait
							// early and the save still runs.
							while (!mModel.hasTakenSnapshot()) {
								Thread.sleep(50);
							}
						} catch (Exception e)
						{
						}

						saveImage();
						launchShareMenu(ShareMode.PHOTO);
					}
				}.start();

				break;
			case R.id.action_share_video:
                mModel.isExportingGif = false;
				saveVideo();

                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            // The first sleep happens before the flag is read, so at least one
                            // second passes even when the export has already finished.
                            Thread.sleep(1000);
                            while (mModel.isSavingVideo) {
								Thread.sleep(1000);
                            }
                        } catch (Exception e)
                        {
                        }

                        handler.post(new Runnable() {
							@Override
							public void run() {
								launchShareMenu(ShareMode.VIDEO);
							}
						});
                    }
                }.start();
				break;

			case R.id.action_share_gif:
                mModel.isExportingGif = true;
				saveVideo();

                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(1000);
                            while (mModel.isSavingVideo) {
								Thread.sleep(1000);
                            }
                        } catch (Exception e)
                        {
                        }

                        handler.post(new Runnable() {
							@Override
							public void run() {
								launchShareMenu(ShareMode.GIF);
							}
						});
                    }
                }.start();
				break;


			case R.id.action_share:
				launchShareMenu(ShareMode.PHOTO);
				break;

			default:
				res = false;
				break;
		}
		
		return res;
	}

	void saveImage() {
		mModel.saveImageToGallery();
	}

	void saveVideo() {
        mModel.saveVideo();
    }

	/**
	 * Resets the model's snapshot, so the next share captures a fresh frame. onEffectClick and
	 * getDefaultShareIntent also call this directly.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mModel != null) {
			mModel.resetSnapshot();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    /**
     * Calls onResume first to reset the snapshot, and then points a JPEG ACTION_SEND at the
     * snapshot file under the working image path.
     */
    private Intent getDefaultShareIntent() {
        onResume();
        String pathOfBmp =
                getResources().getString(R.string.snapshot_image_name);
        Uri uri = getContentUri(DataManager.getWorkingImagePath() + "/" + pathOfBmp);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(uri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, R.string.share_text);
        shareIntent.setType("image/jpeg");
        return shareIntent;
    }

	private Uri getContentUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public Model getModel() {
		return mModel;
	}
	
	/**
	 * View sizes read 0 until the first layout pass has run.
	 */
	public int getGLViewWidth(){
		return mGlView.getWidth();
	}
	public int getGLViewHeight(){
		return mGlView.getHeight();
	}

	/**
	 * Static because the framework re-creates a DialogFragment through its no-argument
	 * constructor. Delete and cancel run on the dialog's host activity.
	 */
	public static class ConfirmDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.delete_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.delete_message);
			builder.setPositiveButton(R.string.action_delete,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Recursively deletes the path from the EXTRA_KEY_IMAGE extra, then
							// closes the activity with RESULT_OK.
							if (getActivity().getIntent().getExtras() != null) {
								StorageHelper.deleteRecursive(new File(
										getActivity().getIntent().getExtras()
												.get(NewPhotoActivity.EXTRA_KEY_IMAGE).toString()));
							}

							if (getActivity() != null) {
								getActivity().setResult(Activity.RESULT_OK,
										new Intent());
								getActivity().finish();
							}
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});

			return builder.create();
		}

	}

    /**
     * On API 24 only, swaps the DatePicker's delegate for the spinner delegate through reflection.
     * Any reflective failure is swallowed and leaves the stock picker in place.
     */
    private static final class FixedHoloDatePickerDialog extends DatePickerDialog {
        private FixedHoloDatePickerDialog(Context context, OnDateSetListener callBack,
                                          int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                try {
                    // findField falls back to a search by type, so a renamed private field is
                    // still found if one field has the expected type.
                    Field mDatePickerField = findField(DatePickerDialog.class, DatePicker.class, "mDatePicker");
                    DatePicker datePicker = (DatePicker) mDatePickerField.get(this);
                    Field mDelegateField = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
                    Object delegate = mDelegateField.get(datePicker);
                    Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
                    // On API 24 replace the picker's delegate with the spinner delegate
                    if (delegate.getClass() != spinnerDelegateClass) {
                        mDelegateField.set(datePicker, null); // drop the current delegate
                        datePicker.removeAllViews(); // remove its views
                        Constructor spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class,
                                int.class, int.class);
                        spinnerDelegateConstructor.setAccessible(true);
                        // Instantiate a new spinner delegate
                        Object spinnerDelegate = spinnerDelegateConstructor.newInstance(datePicker, context, null,
                                android.R.attr.datePickerStyle, 0);
                        mDelegateField.set(datePicker, spinnerDelegate); // set the DatePicker.mDelegate to the spinner delegate
                        // Set up the DatePicker again
                        datePicker.init(year, monthOfYear, dayOfMonth, this);
                        datePicker.setCalendarViewShown(false);
                        datePicker.setSpinnersShown(true);
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }

        /**
         * Tries the expected name first, then the first declared field whose type is exactly
         * fieldClass. It returns null when neither is found, and the constructor's catch absorbs
         * the exception that follows.
         */
        private Field findField(Class objectClass, Class fieldClass, String expectedName) {
            try {
                Field field = objectClass.getDeclaredField(expectedName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            } // ignore

            // search for it if it wasn't found under the expected name
            for (Field searchField : objectClass.getDeclaredFields()) {
                if (searchField.getType() == fieldClass) {
                    searchField.setAccessible(true);
                    return searchField;
                }
            }
            return null;
        }
    }

}
