/*
 * Shows a splash screen while storage is prepared, then replaces itself with the photo list and
 * may also open the new-photo screen. onViewCreated picks a logo from the app flavor flags in
 * ALAppController and starts a thread that polls StorageHelper's copy progress into a progress
 * bar. onActivityCreated runs DataManager initialization on the AsyncTask thread pool and calls
 * showNextView three seconds after it finishes. showNextView opens the camera only when
 * MainActivity.shouldLaunchCamera is set and at most one image directory exists. Outside the AMC
 * flavor, that path first requires agreement to the terms and privacy policy, which is saved in
 * default shared preferences.
 */
package ly.appt.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.helper.IntentHelper;
import ly.appt.newphoto.NewPhotoActivity;

public class SplashScreenFragment extends Fragment {
    /**
     * Request code sent with every NewPhotoActivity launch from this fragment.
     */
    public static final int REQUEST_CODE_NO_PHOTOS = 5;
    private static final String TAG = SplashScreenFragment.class.getSimpleName();
    /**
     * Assigned only when the agreement dialog is built, and dismissed from that dialog's own item
     * listener.
     */
    AlertDialog alertDialog ;
    /**
     * Root view kept from onCreateView so onActivityCreated and the posted runnable can look up
     * children.
     */
    View view;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * runnables posted from doInBackground run on that thread.
     */
    private final Handler mHandler = new Handler();


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        ImageView logoImageView = (ImageView) rootView.findViewById(R.id.splashLogoImageView);
        // Checks run in order and the first matching flavor wins; the fox logo is the fallback
        // when none match.
        if (ALAppController.isFearYourself()) {
            logoImageView.setVisibility(View.INVISIBLE);
        }
        else if (ALAppController.isAMC()){
            logoImageView.setImageResource(R.drawable.dy_splash_screen_logo_amc);
        }
        else if (ALAppController.isFX()){
            logoImageView.setImageResource(R.drawable.dy_splash_screen_logo_fx);
        }
        else {
            logoImageView.setImageResource(R.drawable.dy_splash_screen_logo_fox);
        }

        final ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#e20002"), android.graphics.PorterDuff.Mode.SRC_IN);
        Thread progressThread = new Thread(){

            @Override
            public void run() {

                // Polls every 100 ms until copying is reported finished, so the thread runs for as
                // long as the copy takes.
                while(StorageHelper.getFinishedCopying() != true)
                {
                    // Interrupts and other exceptions are swallowed, so nothing but the finished
                    // flag ends the loop.
                    try {
                        Thread.sleep (100);
                    }
                    catch(InterruptedException ex){

                    }
                    catch(Exception ex){

                    }
                    progressBar.setProgress(StorageHelper.getProgress());

                }
            }
        };

        progressThread.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayout ll=(LinearLayout)view.findViewById(R.id.splash_linearlayout);
        // These four gen mode values get a dark background; all others keep the layout's color.
        if( ALAppController.getGenMode() == 13 ||
                ALAppController.getGenMode() == 10 ||
                ALAppController.getGenMode() == 15 ||
                ALAppController.getGenMode() == 5)
        {
            ll.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        }

        AsyncTask<Void, Void, File[]> task = new AsyncTask<Void, Void, File[]>() {
            protected void onPreExecute() {
                // This also happens automatically on the UI thread
            }

            protected File[] doInBackground(Void... params) {
                // This happens on a background thread.
                // Do NOT put UI calls in here; instead return the result to onPostExecute()
                if (isAdded()) {
                    DataManager.initialize(getActivity());
                }
                // Hides the progress bar only if copying has already finished at that moment;
                // otherwise the bar stays visible.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
                        if (StorageHelper.getFinishedCopying() == true){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                return DataManager.getAllImageDirs(); // return value feeds into onPostExecute
            }

            protected void onPostExecute(File[] newDirs) {
                // This happens on the UI thread again.
                if (isAdded()) {
                    // The next screen appears 3000 ms after loading finishes, and only if the
                    // fragment is still attached.
                    mHandler.postDelayed(new Runnable() {

                        public void run() {
                            showNextView();
                        }
                    }, 3 * 1000);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    void setPhotoListFragment(){
        // Delay in milliseconds before the photo list replaces this fragment.
        int waitTime = 1000;
        mHandler.postDelayed(new Runnable() {
            public void run() {

                // Checked inside the runnable because the fragment may be detached during the
                // delay.
                if( getFragmentManager() != null){

                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state.
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new PhotoListFragment(), "PhotoListFragment")
                            .commitAllowingStateLoss();
                }
            }
        }, waitTime);
    }

    void showNextView() {
        File[] dirs = DataManager.getAllImageDirs() ;

        boolean shouldOpenCamera = false;
        // Null, zero or one directory opens the camera; two or more go straight to the list.
        if (dirs == null || dirs.length <= 1) {
            shouldOpenCamera = true;
        } else {
            shouldOpenCamera = false;
        }

        final MainActivity mainActivity = (MainActivity) getActivity();
        // Falls back to the list alone if the directories are enough, the static flag is off, or
        // the activity is gone.
        if (!shouldOpenCamera || !MainActivity.shouldLaunchCamera || mainActivity == null) {
            setPhotoListFragment();
            return;
        }
        // The flag is cleared before launching, so later calls within the same process skip the
        // camera.
        MainActivity.shouldLaunchCamera = false;
        final Intent intent = new Intent(mainActivity, NewPhotoActivity.class);
        // first check if user has seen message.  If not, alert dialog
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
        boolean didAgree = app_preferences.getBoolean("didAgreeTOS_PP", false);
        // Only the AMC flavor skips the agreement dialog.
        if (! ALAppController.isAMC()) {     // for this 1 app, we dont show agreement
            if (didAgree == false) {   // if user didnt accept...show message dialog

                Context appcontext = ApptlyApplication.context();
                Resources r = appcontext.getResources();

                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                LayoutInflater factory = LayoutInflater.from(getActivity());
                View alertDialogView = factory.inflate(R.layout.alert_message_dialog,null);
                // The row order fixes the positions handled by the click switch below: 0 terms, 1
                // privacy, 2 agree.
                String ITEMS[] = {r.getString(R.string.termofuse), r.getString(R.string.privacypolicy), r.getString(R.string.agree) };
                List<ALAppController.AlertListData> rows = new ArrayList<>();
                for (String item : ITEMS) {
                    ALAppController.AlertListData data = new ALAppController.AlertListData();
                    data.setTextData(item);
                    rows.add(data);
                }
                ALAppController.AlertListAdapter adapter = new ALAppController.AlertListAdapter(getActivity(), 0, rows);
                ListView lv = (ListView)alertDialogView.findViewById(R.id.list);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                        String str;
                        switch(position) {
                            // The terms and privacy rows open a URL and leave the dialog open, so
                            // only agreeing closes it.
                            case 0:  // terms of use
                                Log.e(TAG, "terms of use");
                                str = ALAppController.getToSURL();
                                IntentHelper.startIntentWithURL(getActivity(), str);
                                break;
                            case 1:
                                Log.e(TAG, "privacy policy");
                                str = ALAppController.getPPURL();
                                IntentHelper.startIntentWithURL(getActivity(), str);
                                break;
                            case 2:
                                Log.e(TAG, "agreed");
                                // save to shared preferences that user agreed
                                SharedPreferences.Editor editor = app_preferences.edit();
                                editor.putBoolean("didAgreeTOS_PP",true);
                                editor.commit();

                                alertDialog.dismiss();
                                setPhotoListFragment();
                                if (intent != null) {
                                    mainActivity.startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
                                }
                                break;
                        }
                    }
                });

                build.setView(alertDialogView);
                alertDialog = build.create();
                // Not cancelable, so back or an outside tap cannot bypass the agreement.
                alertDialog.setCancelable(false);
                alertDialog.show();

            }
            else {
                // Agreement already stored: show the list and open the camera at once.
                setPhotoListFragment();
                if (intent != null) {
                    mainActivity.startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
                } else {
                    Log.e(TAG, "intent is null!");
                }
            }
        }
        else {
            setPhotoListFragment();
            if (intent != null) {
                mainActivity.startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
            } else {
                Log.e(TAG, "intent is null!");
            }

        }
    }
}
