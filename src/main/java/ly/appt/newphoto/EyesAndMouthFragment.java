/*
 * Lets the user place eye and mouth points on the current photo, then choose an effect set before
 * moving on to the effects screen. onViewCreated loads the activity's bitmap into the touch view
 * and sizes both views. The next button either proceeds at once or shows a chooser; the chooser's
 * two buttons set ALAppController.effectsToShow and proceed. nextStep blocks window touches and
 * builds face vectors from the placed points. It hands them to the activity and replaces this
 * fragment with an EffectsFragment; onViewCreated clears the touch block when this view is
 * recreated.
 */
package ly.appt.newphoto;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.model.FaceVectors;

public class EyesAndMouthFragment extends LargeViewFragment {
    @BindView(R.id.eyes_and_mouth_touch_view) EyesAndMouthView mEyesAndMouthTouchView;
    @BindView(R.id.preview_image) ImageView previewImageView;
    @BindView(R.id.TWDButton) Button TWDButton;
    @BindView(R.id.FTWDButton) Button FTWDButton;
    @BindView(R.id.showSelectView) FrameLayout showSelectView;
    @BindView(R.id.TWDShowImageView) ImageView TWDShowImageView;
    @BindView(R.id.FTWDShowImageView) ImageView FTWDShowImageView;

    private static final String TAG = EyesAndMouthFragment.class.getSimpleName();

    /**
     * Pixel height of the shown bitmap, saved in onViewCreated for nextStep; it stays 0 when no
     * usable bitmap was found.
     */
    private int bitmapHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eyes_and_mouth, container, false);
        ButterKnife.bind(this, view);

        // Fixed when the view is created, so a later change to isImageCaptured does not affect
        // events logged from the two buttons.
        final String label;
        if(ALAppController.isImageCaptured) {
            label = "Captured Image";
        } else {
            label = "Uploaded Image";
        }

        // Raw touch handling lets the button darken on press and clear on release or cancel;
        // choosing and navigating happen only on ACTION_UP.
        TWDButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                Button button = (Button)v;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        highlightButton(button, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        highlightButton(button, false);
                        // 0 here; the other button and onNextClick's fear-yourself branch set 1.
                        ALAppController.effectsToShow = 0;
                        // Tapstream is initialised lazily, just before the first event needs it.
                        if(!ALAppController.didInitTapstream) {
                            ALAppController.initTapstream(getActivity().getApplication());
                        }
                        ALAppController.logEvent("Effect Creation", "Create TWD", label, -1);
                        nextStep(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        highlightButton(button, false);
                        break;
                    default:
                        break;
                }
                // Returning true for every action, ACTION_DOWN included, is what makes the view
                // receive the later ACTION_UP or ACTION_CANCEL.
                return true;
            }
        });

        // Same press handling as above, but it selects effect set 1 and logs the FearTWD creation
        // event.
        FTWDButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                Button button = (Button)v;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        highlightButton(button, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        highlightButton(button, false);
                        ALAppController.effectsToShow = 1;
                        if(!ALAppController.didInitTapstream) {
                            ALAppController.initTapstream(getActivity().getApplication());
                        }
                        ALAppController.logEvent("Effect Creation", "Create FearTWD", label, -1);
                        nextStep(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        highlightButton(button, false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        return view;
    }

    /**
     * 0x77000000 is black at alpha 0x77, about 47%, shown while pressed; Color.TRANSPARENT on
     * release. setBackgroundColor replaces any background drawable, so an original background
     * is not restored on release.
     */
    public void highlightButton(Button button, boolean on) {
        if (on) {
            button.setBackgroundColor(0x77000000);
            button.invalidate();
        } else {
            button.setBackgroundColor(Color.TRANSPARENT);
            button.invalidate();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bitmap bitmap = ((NewPhotoActivity)getActivity()).getCurrentBitmap();
        // A recycled bitmap cannot be drawn, so it counts the same as a missing one.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapHeight = bitmap.getHeight();
            mEyesAndMouthTouchView.setEarsEnabled(false);
            mEyesAndMouthTouchView.setPreviewImageBitmap(bitmap);
            scaleLargeView(mEyesAndMouthTouchView);
            scaleLargeView(previewImageView);
        } else {
            Toast.makeText(getActivity(), "Please retake photo", Toast.LENGTH_LONG).show();
            // popBackStack is asynchronous, so the rest of this method still runs on this path.
            getActivity().getFragmentManager().popBackStack();
        }

        // AMC builds set both chooser images; other builds replace only the FTWD image and keep
        // the layout's TWD image.
        if(ALAppController.shouldShowFTWD()) {
            if(ALAppController.isAMC()) {
                TWDShowImageView.setImageResource(R.drawable.dy_show_select_twd_post_premiere_2x);
                FTWDShowImageView.setImageResource(R.drawable.dy_show_select_fear_post_premiere_2x);
            } else {
                FTWDShowImageView.setImageResource(R.drawable.dy_show_select_fear_mondays_730_aedt_fx_logo_2x);
            }
        }

        showSelectView.setVisibility(View.INVISIBLE);

        // Lifts the touch block set by nextStep so the screen takes input again when the user
        // comes back here. It is posted to run after the current message, and it checks
        // getActivity because the fragment may be detached by then.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        });
    }

    @OnClick(R.id.btn_back) public void backClicked() {
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.btn_next) public void onNextClick() {
        // In fear-yourself mode it goes straight to effect set 1 with its own event. If FTWD is
        // not offered, it proceeds without setting effectsToShow, so the earlier value stands.
        // Otherwise the chooser is shown.
        if(ALAppController.isFearYourself()) {
            ALAppController.effectsToShow = 1;
            final String label;
            if(ALAppController.isImageCaptured) {
                label = "Captured Image";
            } else {
                label = "Uploaded Image";
            }
            if(!ALAppController.didInitTapstream) {
                ALAppController.initTapstream(getActivity().getApplication());
            }
            ALAppController.logEvent("Effect Creation", "Create FearTWD", label, -1);
            nextStep(false);
        } else if(!ALAppController.shouldShowFTWD()) {
            nextStep(false);
        } else {
            showSelectView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every call shown passes false for isMale.
     */
    private void nextStep(boolean isMale) {
        // Blocks all window touches so no further tap can start a second transaction while this
        // one is pending.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ((NewPhotoActivity)getActivity()).setIsMale(isMale);
        // The points are in the touch view's coordinates; scale receives that view's current
        // height and the bitmap height saved in onViewCreated.
        FaceVectors faceVectors = new FaceVectors(mEyesAndMouthTouchView.getLeftEyePoint(),
                mEyesAndMouthTouchView.getLeftEarPoint(), mEyesAndMouthTouchView.getRightEyePoint(),
                mEyesAndMouthTouchView.getRightEarPoint(), mEyesAndMouthTouchView.getMouthPoint());
        faceVectors.scale(mEyesAndMouthTouchView.getHeight(), bitmapHeight);

        ((NewPhotoActivity)getActivity()).setCurrentFaceVectors(faceVectors);
        EffectsFragment effectsFragment = new EffectsFragment();
        ((NewPhotoActivity)getActivity()).setEffectsFragment(effectsFragment);
        // Added to the back stack, so back returns to this fragment and onViewCreated runs again.
        getFragmentManager().beginTransaction().replace(android.R.id.content, effectsFragment).addToBackStack(null).commit();
    }
}
