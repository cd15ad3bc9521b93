/*
 * Runs a face-effect photo editor for one image. It turns picker effect modes into eye, mouth,
 * item and filter indices and sends them to the native GL engine. It also saves those indices,
 * with two prop transforms, to an "effect" file in the image directory, and turns pan, rotate and
 * scale gestures into prop edits. A new photo comes in through the constructor that randomizes eye
 * and mouth and writes the file; a reopened photo comes in through the one that reads the file
 * back and pushes every value to the engine. The *_org fields are set from the loaded file and act
 * as the baseline that didChangeEffect and updateThumbnailIfNeeded compare the live values
 * against.
 */
package ly.appt.deadyourself;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptly.glJni.GL2JNILib;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.RotateGestureDetector;
import ly.appt.SoundEffects;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * Model subclass that keeps the engine, the picker strips and the effect file in step for this
 * editor.
 */
public class DeadYourselfModel extends Model {
    /**
     * Category codes 0 to 3 are the first argument of setDeadYourselfMode and the category that
     * updateEffectViews switches on. Each category's effect modes take their own hundred: eye
     * 100–199, mouth 200–299, item 300–399, filter 400–499. The index sent to the engine is the
     * mode minus that base, so EYE_OFF maps to 0 and EYE003 maps to 3.
     */
    public static final int EYE = 0;
    public static final int EYE_OFF = 100;
    public static final int EYE001 = 101;
    public static final int EYE002 = 102;
    public static final int EYE003 = 103;
    public static final int EYE004 = 104;
    public static final int EYE005 = 105;
    public static final int EYE006 = 106;
    public static final int EYE007 = 107;
    public static final int EYE008 = 108;
    public static final int EYE009 = 109;
    public static final int EYE021 = 121;
    public static final int EYE022 = 122;
    public static final int EYE023 = 123;
    public static final int EYE024 = 124;
    public static final int MOUTH = 1;
    public static final int MOUTH_OFF = 200;
    public static final int MOUTH001 = 201;
    public static final int MOUTH002 = 202;
    public static final int MOUTH003 = 203;
    public static final int MOUTH004 = 204;
    public static final int MOUTH005 = 205;
    public static final int MOUTH006 = 206;
    public static final int MOUTH007 = 207;
    public static final int MOUTH008 = 208;
    public static final int MOUTH009 = 209;
    public static final int MOUTH010 = 210;
    public static final int MOUTH021 = 221;
    public static final int MOUTH022 = 222;
    public static final int MOUTH023 = 223;
    public static final int MOUTH024 = 224;
    public static final int ITEM = 2;
    public static final int ITEM_OFF = 300;
    public static final int ITEM001 = 301;
    public static final int ITEM002 = 302;
    public static final int ITEM003 = 303;
    public static final int ITEM004 = 304;
    public static final int ITEM005 = 305;
    public static final int ITEM006 = 306;
    public static final int ITEM007 = 307;
    public static final int ITEM008 = 308;
    public static final int ITEM009 = 309;
    public static final int ITEM010 = 310;
    public static final int ITEM011 = 311;
    public static final int ITEM012 = 312;
    public static final int ITEM013 = 313;
    public static final int ITEM014 = 314;
    public static final int ITEM015 = 315;
    public static final int ITEM016 = 316;
    public static final int ITEM017 = 317;
    public static final int ITEM018 = 318;
    public static final int ITEM019 = 319;

    public static final int ITEM020 = 320;
    public static final int ITEM021 = 321;
    public static final int ITEM022 = 322;
    public static final int ITEM023 = 323;
    public static final int ITEM024 = 324;
    public static final int ITEM025 = 325;
    public static final int ITEM026 = 326;
    public static final int ITEM027 = 327;
    public static final int ITEM028 = 328;
    public static final int ITEM029 = 329;
    public static final int ITEM030 = 330;
    public static final int ITEM031 = 331;
    public static final int ITEM032 = 332;
    public static final int ITEM033 = 333;
    public static final int ITEM034 = 334;
    public static final int ITEM035 = 335;
    public static final int ITEM036 = 336;

    /**
     * EDIT lies outside every hundred-range, so setEffect reaches it only through its fallback
     * switch.
     */
    public static final int EDIT = 99;

    public static final int FILTER = 3;
    public static final int FILTER_OFF = 400;
    public static final int FILTER001 = 401;
    public static final int FILTER002 = 402;
    public static final int FILTER003 = 403;
    public static final int FILTER004 = 404;
    public static final int FILTER005 = 405;
    public static final int FILTER006 = 406;
    public static final int FILTER007 = 407;
    public static final int FILTER008 = 408;
    public static final int FILTER009 = 409;
    public static final int FILTER010 = 410;
    public static final int FILTER011 = 411;
    public static final int FILTER012 = 412;
    public static final int FILTER013 = 413;
    public static final int FILTER014 = 414;
    public static final int FILTER015 = 415;
    public static final int FILTER016 = 416;
    public static final int FILTER017 = 417;

    /**
     * Action index used as currentVideoAction, and the only case getVideoSoundPath maps to a file
     * name.
     */
    public static final int BITE_ACTION_INDEX = 90;
    static final String DEADYOURSELF_BITE_VIDEO = "deadyourself_bite_video";

    /**
     * One Handler shared by all instances and built when the class loads, so it posts to the
     * looper of the thread that first loads the class.
     */
    private static final Handler handler = new Handler();

    /**
     * Current engine index per category, equal to the mode minus its base. The *_org copies hold
     * the values last read from the effect file and are the baseline for didChangeEffect.
     */
    protected int eye, mouth, item, filter;
    protected int eye_org, mouth_org, item_org, filter_org;
    public FaceVectors face;
    public Bitmap bitmap;

    /**
     * Transform of the first prop, as last read back from the engine. The prop2 fields hold the
     * second prop, which is edited on its own only when shouldEvaluateWhichProp is true. Reset
     * values are 0 for position and rotation and 1 for scale.
     */
    protected float prop_x, prop_y, prop_rotation, prop_scale;
    protected float prop_x_org, prop_y_org, prop_rotation_org, prop_scale_org;
    protected float prop2_x, prop2_y, prop2_rotation, prop2_scale;
    protected float prop2_x_org, prop2_y_org, prop2_rotation_org, prop2_scale_org;

    /**
     * Starts a fresh edit. Eye and mouth are randomized, item and filter are switched off, and the
     * effect file is written before resetPropEdit runs. The bitmap and face are kept for
     * writeFiles.
     */
    public DeadYourselfModel(Context context, String imageDirPath, Bitmap bitmap, FaceVectors face, Effect _effect, boolean isMale) {
        super(context, imageDirPath);
        this.isMale = isMale;
        initializeCreate(bitmap);
        setRandomEffect();
        saveEffect(_effect);
        shouldResetEvent = true;
        isSetUp = true;
        this.face=face;
        this.bitmap=bitmap;
        // Only the bite action is used for video. isProcessing stays true until postLoadingFace
        // clears it.
        currentVideoAction = BITE_ACTION_INDEX;
        isProcessing=true;
        resetPropEdit();
    }

    /**
     * Reopens a saved edit: every index and prop transform comes from the effect file in
     * imageDirPath. This constructor leaves bitmap and face unassigned, and isSetUp stays false.
     */
    public DeadYourselfModel(Context context, String imageDirPath){
        super(context, imageDirPath);
        shouldResetEvent = false;
        isSetUp = false;
        readEffectFile();
        setLoaded();
        currentVideoAction = BITE_ACTION_INDEX;
        isProcessing=true;
    }


    /**
     * Fills the detail strip with the effects of the given category from DetailEffectFactory, then
     * marks the one that matches the current index.
     */
    @Override
    public void showDetailEffects(final int kind) {
        EffectsHorizontalScrollView dsv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.detail_scroll_view);
        dsv.addEffects(DetailEffectFactory.getEffects(kind));
        updateEffectViews(kind);
    }

    Effect getItemEffect(int num) {
        // num is zero-padded to two digits after a literal 0, so 5 yields Item005 and 12 yields
        // Item012, matching the three-digit mode suffixes.
        String className = "ly.appt.deadyourself.effects.Item0" + String.format("%02d", num);
        return getEffectFromClassName(className);
    }

    Effect getEyeEffect(int num) {
        // Same naming rule as getItemEffect, under the Eye0 prefix.
        String className = "ly.appt.deadyourself.effects.Eye0" + String.format("%02d", num);
        return getEffectFromClassName(className);
    }

    Effect getMouthEffect(int num) {
        // Same naming rule as getItemEffect, under the Mouth0 prefix.
        String className = "ly.appt.deadyourself.effects.Mouth0" + String.format("%02d", num);
        return getEffectFromClassName(className);
    }

    /**
     * Builds the class through its public no-argument constructor. A missing class, a missing
     * constructor or a failed cast is logged and returns null; setEffect answers null by only
     * hiding the progress bar.
     */
    Effect getEffectFromClassName(String effectClassName) {
        try {
            Class<?> effectClass = Class.forName(effectClassName);
            return (Effect) effectClass.getConstructor().newInstance();
        } catch (Exception e) {
            Log.w("DetailEffectFactory", "Implementation for Effect " + effectClassName + " not found or is not correct", e);
        }
        return null;
    }

    @Override
    public void setEffect(final Effect _effect) {

        // No effect to apply, but a spinner may already be showing, so it is hidden before
        // returning.
        if (_effect == null) {
            hideProgressBar();
            return;
        }

        final int effectMode = _effect.getEffectMode(true);
        GL2JNILib gl2JNILib = engine.getGl2jniLib();

        // Example: mode 103 gives eye index 3. Tapping the eye that is already active opens edit
        // mode instead of applying it again.
        if (100 <= effectMode && effectMode <= 199) {  // eye
            int selected_eye = effectMode - 100;
            if (eye == selected_eye) {
                prepareEditMode();
                return;
            }
            eye = selected_eye;
            showProgressBar();
            // The engine gets the new index and makeFatReq asks it to rebuild the result. Eyes and
            // mouths get both the selection and the wrench markers because they can be edited.
            gl2JNILib.setDeadYourselfMode(EYE, eye);
            gl2JNILib.makeFatReq();
            selectButtonAtIndexWithWrenchImage(effectMode);
        } else if (200 <= effectMode && effectMode <= 299) { // mouth
            // Mouth follows the same rules as eye, with base 200: for example, mode 205 gives
            // index 5.
            int selected_mouth = effectMode - 200;
            if (mouth == selected_mouth) {
                prepareEditMode();
                return;
            }
            mouth = selected_mouth;
            showProgressBar();
            gl2JNILib.setDeadYourselfMode(MOUTH, mouth);
            gl2JNILib.makeFatReq();
            selectButtonAtIndexWithWrenchImage(effectMode);
        } else if (300 <= effectMode && effectMode <= 399) { // item
            int selected_item = effectMode - 300;
            // Items and filters ignore a repeat tap, since they have no edit mode.
            if (item == selected_item)
                return;

            // Only ITEM006 plays sound 101 when it is chosen.
            if (effectMode == ITEM006) {
                DeadYourselfSoundEffects.makeSound(101, false);
            }

            item = selected_item;

            showProgressBar();

            gl2JNILib.setDeadYourselfMode(ITEM, item);
            gl2JNILib.makeFatReq();
            selectButtonAtIndex(effectMode);
            // After 200 ms the prop transform is reset, so the new item starts at its default
            // placement, and only then is the effect saved, so the file records the reset values.
            // The prop tutorial appears only for interactive props, and only until it has been
            // dismissed once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetPropEdit();
                    saveEffect(_effect);
                    if (ALAppController.didShowPropTutorial() == false) {
                        View v = ((NewPhotoActivity) mContext).findViewById(R.id.propTutorialImageView);
                        if (v != null) {
                            if (isInteractiveProp()) {
                                v.setVisibility(View.VISIBLE);
                            } else {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }, 200);
        } else if (400 <= effectMode && effectMode <= 499) { // filter
            int selected_filter = effectMode - 400;
            if (filter == selected_filter)
                return;
            filter = selected_filter;
            showProgressBar();
            gl2JNILib.setDeadYourselfMode(FILTER, filter);
            gl2JNILib.makeFatReq();
            selectButtonAtIndex(effectMode);

        } else {
            // Any mode outside the four ranges other than EDIT passes through with no category
            // change.
            switch (effectMode) {
                case EDIT:  // edit
                    prepareEditMode();
                    break;
            }
        }

        // Each path that reaches here marks the model as processing. It also sets
        // FLAG_NOT_TOUCHABLE on the activity window through the shared handler, so the window
        // stops taking touches.
        isProcessing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((NewPhotoActivity)mContext).getWindow ().setFlags (
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        // Any running bite animation is stopped before the base class applies the effect.
        gl2JNILib.stopBiteAnimation();
        hideProgressBar();
        super.setEffect(_effect);
    }

    /**
     * Clears isProcessing 500 ms later, on the looper of the thread that calls this method.
     */
    @Override
    public void postLoadingFace() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isProcessing = false;
            }
        }, 500);
    }

    /**
     * Hides the selection and wrench markers on every view in the detail strip, then shows only
     * the selection marker on the view whose mode equals type. When several views match, the last
     * one wins; when none match, index stays 0 and the first view is marked.
     */
    void selectButtonAtIndex(int type) {
        EffectsHorizontalScrollView dsv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.detail_scroll_view);
        LinearLayout mContainer = dsv.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {
            EffectView effectView;
            int index = 0;
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                effectView = (EffectView) mContainer.getChildAt(x);
                if (effectView != null) {
                    ImageView iv1 = (ImageView) effectView.findViewById(R.id.selectionView);
                    ImageView iv2 = (ImageView) effectView.findViewById(R.id.wrenchImageView);
                    iv1.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    if (effectView.getEffect().getEffectMode(true) == type) {
                        index = x;
                    }
                }

            }
            effectView = (EffectView) mContainer.getChildAt(index);
            if (effectView != null) {
                ImageView iv = (ImageView) effectView.findViewById(R.id.selectionView);
                iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same scan as selectButtonAtIndex, but it also shows the wrench on the chosen view; setEffect
     * uses it for eyes and mouths.
     */
    void selectButtonAtIndexWithWrenchImage(int type) {
        EffectsHorizontalScrollView dsv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.detail_scroll_view);
        LinearLayout mContainer = dsv.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {
            EffectView effectView;
            int index = 0;
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                effectView = (EffectView) mContainer.getChildAt(x);
                if (effectView != null) {
                    ImageView iv1 = (ImageView) effectView.findViewById(R.id.selectionView);
                    ImageView iv2 = (ImageView) effectView.findViewById(R.id.wrenchImageView);
                    iv1.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    if (effectView.getEffect().getEffectMode(true) == type) {
                        index = x;
                    }
                }
            }
            effectView = (EffectView) mContainer.getChildAt(index);
            if (effectView != null) {
                ImageView iv = (ImageView) effectView.findViewById(R.id.selectionView);
                ImageView iv2 = (ImageView) effectView.findViewById(R.id.wrenchImageView);
                iv.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same scan run over the video strip, showing both selection and wrench on the view whose mode
     * equals type.
     */
    void selectVideoButtonAtIndex(int type) {
        EffectsHorizontalScrollView sv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.video_scroll_view);
        LinearLayout mContainer = sv.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {
            EffectView effectView;
            int index = 0;
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                effectView = (EffectView) mContainer.getChildAt(x);
                if (effectView != null) {
                    ImageView iv1 = (ImageView) effectView.findViewById(R.id.selectionView);
                    ImageView iv2 = (ImageView) effectView.findViewById(R.id.wrenchImageView);
                    iv1.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    if (effectView.getEffect().getEffectMode(true) == type) {
                        index = x;
                    }
                }
            }
            effectView = (EffectView) mContainer.getChildAt(index);
            if (effectView != null) {
                ImageView iv = (ImageView) effectView.findViewById(R.id.selectionView);
                ImageView iv2 = (ImageView) effectView.findViewById(R.id.wrenchImageView);
                iv.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
            }
        }
    }

    void showTapTutorial() {
    }

    /**
     * Eyes are the category shown first when the strip is rebuilt.
     */
    @Override
    public void updateEffectsHorizontalScrollView() {
        // The detail view opens on eyes.
        showDetailEffects(EYE);
    }

    /**
     * Rebuilds the markers from the stored indices rather than from a tapped view. A view is
     * selected when its mode minus the category base equals the current index; for example, mouth
     * index 4 selects mode 204. Eye and mouth also show the wrench, while item and filter show
     * only the selection. Every view's number label is hidden, and an unknown category clears all
     * markers.
     */
    @Override
    public void updateEffectViews(int category) {

        EffectsHorizontalScrollView dsv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.detail_scroll_view);
        LinearLayout mContainer = dsv.getContainer();
        if (mContainer != null && mContainer.getChildCount() > 0) {
            EffectView effectView;
            Effect e;
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                effectView = (EffectView) mContainer.getChildAt(x);
                if (effectView != null) {
                    e = effectView.getEffect();
                    TextView tv = (TextView) effectView.findViewById(R.id.number_text);
                    tv.setVisibility(View.GONE);
                    ImageView iv1 = (ImageView) effectView.findViewById(R.id.selectionView);
                    ImageView iv2 = (ImageView) effectView.findViewById(R.id.wrenchImageView);
                    switch (category) {
                        case EYE:
                            if (e.getEffectMode(true) - 100 == eye) {
                                iv1.setVisibility(View.VISIBLE);
                                iv2.setVisibility(View.VISIBLE);
                                dsv.setSelectedEffect(e, effectView);
                            } else {
                                iv1.setVisibility(View.GONE);
                                iv2.setVisibility(View.GONE);
                            }
                            break;
                        case MOUTH:
                            if (e.getEffectMode(true) - 200 == mouth) {
                                iv1.setVisibility(View.VISIBLE);
                                iv2.setVisibility(View.VISIBLE);
                                dsv.setSelectedEffect(e, effectView);
                            } else {
                                iv1.setVisibility(View.GONE);
                                iv2.setVisibility(View.GONE);
                            }
                            break;
                        case ITEM:
                            if (e.getEffectMode(true) - 300 == item) {
                                iv1.setVisibility(View.VISIBLE);
                                iv2.setVisibility(View.GONE);
                                dsv.setSelectedEffect(e, effectView);
                            } else {
                                iv1.setVisibility(View.GONE);
                                iv2.setVisibility(View.GONE);
                            }
                            break;
                        case FILTER:
                            if (e.getEffectMode(true) - 400 == filter) {
                                iv1.setVisibility(View.VISIBLE);
                                iv2.setVisibility(View.GONE);
                                dsv.setSelectedEffect(e, effectView);
                            } else {
                                iv1.setVisibility(View.GONE);
                                iv2.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            iv1.setVisibility(View.GONE);
                            iv2.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * When ALAppController.isTWD() is true, eye and mouth are drawn from 1–8 (modes 101–108 and
     * 201–208); otherwise they come from 21–24 (modes 121–124 and 221–224). Item and filter are
     * set to 0, their OFF entries. Each value goes to the engine and to its field together.
     */
    void setRandomEffect() {
        GL2JNILib gl2JNILib  = engine.getGl2jniLib();
        boolean isTWD = ALAppController.isTWD();
        // These locals shadow the fields, which is why the assignments below use this.
        int eye, mouth;
        if (isTWD) {
            eye = new Random().nextInt(8) + 1;
            mouth = new Random().nextInt(8) + 1;
        } else {
            eye = new Random().nextInt(4) + 21;
            mouth = new Random().nextInt(4) + 21;

        }
        int item = 0;
        int filter = 0;

        gl2JNILib.setDeadYourselfMode(EYE, eye);
        this.eye = eye;
        gl2JNILib.setDeadYourselfMode(MOUTH, mouth);
        this.mouth = mouth;
        gl2JNILib.setDeadYourselfMode(ITEM, item);
        this.item = item;
        gl2JNILib.setDeadYourselfMode(FILTER, filter);
        this.filter = filter;

    }

    /**
     * Starts the engine's bite animation; handleActionDown posts it with a delay.
     */
    private final Runnable startBiteAnimation = new Runnable() {
        @Override
        public void run() {
            GL2JNILib gl2JNILib = engine.getGl2jniLib();
            gl2JNILib.startBiteAnimation();
        }
    };

    /**
     * Each touch-down schedules the bite animation 200 ms later. If the prop tutorial overlay is
     * visible, it is hidden and recorded through setShowPropTutorial(true), which setEffect checks
     * before showing it again.
     */
    @Override
    public void handleActionDown() {
        new Handler().postDelayed(startBiteAnimation, 200);

        // handle interactive prop tutorial
        View v = ((NewPhotoActivity) mContext).findViewById(R.id.propTutorialImageView);
        if (v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.INVISIBLE);
                ALAppController.setShowPropTutorial(true);
            }
        }
    }

    @Override
    public void handleActionUp() {
    }

    /**
     * Runs once for each time shouldDoAction is set. A background thread waits one second, then
     * posts zombieSoundLoop(1) to the shared handler, so the engine call runs on that handler's
     * thread and not on the sleeping one.
     */
    @Override
    public void handleRevealActions() {
        if (shouldDoAction) {
            shouldDoAction = false;
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    engine.getGl2jniLib().zombieSoundLoop(1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeDetailView() {
    }

    void updateVideoTab() {
    }

    /**
     * Loads state from imageDirPath/effect and copies each value into both the live field and its
     * *_org copy, so the loaded state counts as unchanged. It then pushes the indices and prop
     * transforms to the engine.
     */
    @Override
    protected void readEffectFile() {
        DeadYourselfEffectFile effectFile = DeadYourselfEffectFile.read(imageDirPath + "/effect");
        effect = effectFile.effect;
        eye = effectFile.eye;
        eye_org = effectFile.eye;
        mouth = effectFile.mouth;
        mouth_org = effectFile.mouth;
        item = effectFile.item;
        item_org = effectFile.item;
        filter = effectFile.filter;
        filter_org = effectFile.filter;
        ALAppController.effectsToShow = effectFile.effect_to_show;

        // This call must come before the prop assignments: it zeroes the fields and resets the
        // engine's prop edit, and the file's values are then written over those defaults.
        resetPropEdit();
        prop_x = effectFile.prop_x;
        prop_x_org = effectFile.prop_x;
        prop_y = effectFile.prop_y;
        prop_y_org = effectFile.prop_y;
        prop_rotation = effectFile.prop_rotation;
        prop_rotation_org = effectFile.prop_rotation;
        prop_scale = effectFile.prop_scale;
        prop_scale_org = effectFile.prop_scale;
        prop2_x = effectFile.prop2_x;
        prop2_x_org = effectFile.prop2_x;
        prop2_y = effectFile.prop2_y;
        prop2_y_org = effectFile.prop2_y;
        prop2_rotation = effectFile.prop2_rotation;
        prop2_rotation_org = effectFile.prop2_rotation;
        prop2_scale = effectFile.prop2_scale;
        prop2_scale_org = effectFile.prop2_scale;

        // Category indices go first, then the prop transforms read from the file.
        GL2JNILib gl2JNILib = engine.getGl2jniLib();
        gl2JNILib.setDeadYourselfMode(EYE, eye);
        gl2JNILib.setDeadYourselfMode(MOUTH, mouth);
        gl2JNILib.setDeadYourselfMode(ITEM, item);
        gl2JNILib.setDeadYourselfMode(FILTER, filter);
        gl2JNILib.setPropPosition(prop_x, prop_y);
        gl2JNILib.setPropRotation(prop_rotation);
        gl2JNILib.setPropScale(prop_scale);
        gl2JNILib.setProp2Position(prop2_x, prop2_y);
        gl2JNILib.setProp2Rotation(prop2_rotation);
        gl2JNILib.setProp2Scale(prop2_scale);
    }

    /**
     * Resets the engine's prop edit and sets both the live and the baseline transforms to
     * identity. A reset on its own therefore never makes didChangeEffect or
     * updateThumbnailIfNeeded report a prop change.
     */
    void resetPropEdit() {
        GL2JNILib gl2JNILib = engine.getGl2jniLib();
        gl2JNILib.resetPropEdit();
        prop_x = 0;
        prop_x_org = 0;
        prop_y = 0;
        prop_y_org = 0;
        prop_rotation = 0;
        prop_rotation_org = 0;
        prop_scale = 1;
        prop_scale_org = 1;
        prop2_x = 0;
        prop2_x_org = 0;
        prop2_y = 0;
        prop2_y_org = 0;
        prop2_rotation = 0;
        prop2_rotation_org = 0;
        prop2_scale = 1;
        prop2_scale_org = 1;
    }

    /**
     * Overwrites imageDirPath/effect with the given effect, the current indices, the global
     * effectsToShow and both prop transforms. The *_org baselines are not updated.
     */
    @Override
    protected void saveEffect(Effect _effect) {
        effect = _effect;
        DeadYourselfEffectFile effectFile = new DeadYourselfEffectFile(
                _effect, eye, mouth, item, filter,
                ALAppController.effectsToShow,
                prop_x, prop_y, prop_rotation, prop_scale,
                prop2_x, prop2_y, prop2_rotation, prop2_scale);
        effectFile.writeFile(imageDirPath + "/effect");
    }

    /**
     * Uses the bitmap and face given to the creating constructor; the reopening constructor does
     * not assign them.
     */
    @Override
    public void writeFiles() {
        writeFiles(bitmap, face);
    }

    /**
     * Returns true when any index or prop value differs from its baseline. When all of them match,
     * it returns didEdit and clears it, so a set edit flag produces true only once. Example:
     * eye_org 3 and eye 5 gives true without touching didEdit.
     */
    @Override
    public boolean didChangeEffect() {
        if (eye == eye_org && mouth == mouth_org && item == item_org && filter == filter_org) {
            if (prop_x == prop_x_org && prop_y == prop_y_org && prop_rotation == prop_rotation_org && prop_scale == prop_scale_org) {
                if (prop2_x == prop2_x_org && prop2_y == prop2_y_org && prop2_rotation == prop2_rotation_org && prop2_scale == prop2_scale_org) {
                    if (didEdit) {
                        didEdit = false;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Compares only the prop transforms, not the category indices. On any difference, the engine
     * refreshes the thumbnail and the current effect is saved with the new transforms. The
     * baselines stay as they were, so a later call with the same values returns true again.
     */
    @Override
    public boolean updateThumbnailIfNeeded() {
        if (prop_x != prop_x_org || prop_y != prop_y_org || prop_rotation != prop_rotation_org || prop_scale != prop_scale_org ||
                prop2_x != prop2_x_org || prop2_y != prop2_y_org || prop2_rotation != prop2_rotation_org || prop2_scale != prop2_scale_org) {
            engine.getGl2jniLib().updateThumbnail();
            saveEffect(effect);
            return true;
        }
        return false;
    }

    /**
     * Every action gets the same length and delay; the argument is not read.
     */
    @Override
    protected void setCurrentVideoParameters(int action) {
        currentVideoLength = 12000;
        currentVideoDelay = 0;
    }

    /**
     * Only BITE_ACTION_INDEX names a file. Any other num leaves the name empty, giving
     * videosound/.mp4 under the blazar path.
     */
    @Override
    protected String getVideoSoundPath(int num){
        String fn = "";
        switch(num) {
            case BITE_ACTION_INDEX:
                fn = DEADYOURSELF_BITE_VIDEO;
                break;
        }

        String ext = ".mp4";


        return DataManager.getBlazarPath() +  "videosound/" + fn + ext;
    }


    /**
     * Captures the requested region, then picks one of five watermark drawables. isAMC() is
     * checked first and isFX() second, each split by isTWD(); otherwise a single default is used.
     * The capture and the watermark go to the savePixels overload that takes both. If the drawable
     * cannot be decoded, the plain capture is returned.
     */
    @Override
    public Bitmap getPixels(int x, int y, int w, int h, GL10 mGl) {
        Bitmap bmp = GLSnapshotHelper.savePixels(x,y,w,h,mGl);
        Bitmap watermark = null;
        int resid = -1;

        if (ALAppController.isAMC()) {
            if (ALAppController.isTWD()) {
                resid = R.drawable.dy_watermark_amc_twd;
            } else {
                resid = R.drawable.dy_watermark_amc_fear;
            }
        } else if (ALAppController.isFX()) {
            if (ALAppController.isTWD()) {
                resid = R.drawable.dy_watermark_fx_twd;
            } else {
                resid = R.drawable.dy_watermark_fx_fear;
            }
        } else {
            resid = R.drawable.dy_watermark_fox_twd;
        }

        watermark = BitmapFactory.decodeResource(ApptlyApplication.context().getResources(),resid);
        if(watermark != null) bmp = GLSnapshotHelper.savePixels(x,y,w,h,mGl, bmp, watermark);

        return bmp;
    }

    /**
     * Silences sounds and engine events before the base class handles the tap.
     */
    @Override
    public void effectRadioButtonTapped() {
        SoundEffects.stopSound();
        engine.getGl2jniLib().stopAllEvents();
        super.effectRadioButtonTapped();
    }

    /**
     * Shows the spinner as soon as the view exists, before any effect is applied.
     */
    @Override
    public void onViewCreated() {
        showProgressBar();
    }

    /**
     * Stops the bite animation before returning to the scroll view.
     */
    @Override
    public void prepareToGoBackToScrollView() {
        engine.getGl2jniLib().stopBiteAnimation();
        super.prepareToGoBackToScrollView();
    }

    /**
     * Stops the bite animation before edit mode opens; setEffect also sends repeat eye or mouth
     * taps and EDIT here.
     */
    @Override
    public void prepareEditMode() {
        engine.getGl2jniLib().stopBiteAnimation();
        super.prepareEditMode();
    }

    /**
     * Reads the picker state from the hosting NewPhotoActivity; mContext must be that activity, as
     * it must for every cast in this class.
     */
    boolean isShowingPropEffectPicker() {
        return ((NewPhotoActivity) mContext).mEffectsFragment.isShowingPropEffectPicker();
    }

    /**
     * Gestures pick between two props only for item index 3 while the prop picker is shown;
     * otherwise they move only the first prop.
     */
    boolean shouldEvaluateWhichProp() {
        return isShowingPropEffectPicker() && item == 3;
    }

    //pan gesture
    PanGestureListener listener = new PanGestureListener();
    /**
     * Built once per model with the application context; handlePanGesture feeds it touches only
     * while the prop picker is shown.
     */
    PanGestureDetector detector = new PanGestureDetector(ApptlyApplication.context(),listener);
    /**
     * Turns scroll deltas into prop moves and stores the engine's resulting positions in the prop
     * fields.
     */
    class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {

            float w = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
            float h = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();
            // Both axes are divided by view height. GestureDetector reports distance as previous
            // minus current, so X is negated; Y keeps its sign because screen Y grows downward and
            // the engine's grows upward. Example: h 1000, finger moves 20 px right, distanceX -20,
            // distX 0.02.
            float distX = -distanceX / h;
            float distY = distanceY / h;


            GL2JNILib gl2jniLib = engine.getGl2jniLib();
            if (shouldEvaluateWhichProp()) {
                // Maps the gesture's first touch into a square of side h centred on the view and
                // flips Y. Example: w 800, h 1000 and touch (400, 250) give x 0.5 and y 0.75.
                float x = (e1.getX() + (h - w)/2) / h;
                float y = (h - e1.getY()) / h;
                int propNo = gl2jniLib.getPropNumber(x, y);

                // A result of 1 or 2 moves that prop alone; any other result moves both props by
                // the same delta. Positions are read back from the engine after each move.
                if (propNo == 1) {
                    gl2jniLib.setPropPosition(distX, distY);
                    prop_x = gl2jniLib.getCurrentPropX();
                    prop_y = gl2jniLib.getCurrentPropY();
                } else if (propNo == 2){
                    gl2jniLib.setProp2Position(distX, distY);
                    prop2_x = gl2jniLib.getCurrentProp2X();
                    prop2_y = gl2jniLib.getCurrentProp2Y();
                } else {
                    gl2jniLib.setPropPosition(distX, distY);
                    prop_x = gl2jniLib.getCurrentPropX();
                    prop_y = gl2jniLib.getCurrentPropY();

                    gl2jniLib.setProp2Position(distX, distY);
                    prop2_x = gl2jniLib.getCurrentProp2X();
                    prop2_y = gl2jniLib.getCurrentProp2Y();

                }
            } else {
                gl2jniLib.setPropPosition(distX, distY);
                prop_x = gl2jniLib.getCurrentPropX();
                prop_y = gl2jniLib.getCurrentPropY();
            }

            return true;
        }
    }

    /**
     * Passes each event to GestureDetector, then sets the engine's prop number to -1 when the
     * finger lifts or the gesture is cancelled; it always returns false.
     */
    class PanGestureDetector extends GestureDetector{

        public PanGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            super.onTouchEvent(ev);
            GL2JNILib gl2jniLib = engine.getGl2jniLib();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    gl2jniLib.setPropNumber(-1);
                    break;
            }

            return false;
        }
    }

    /**
     * Pan input is handled only while the prop picker is shown.
     */
    @Override
    public void handlePanGesture(MotionEvent event) {
        if (isShowingPropEffectPicker()) {
            detector.onTouchEvent(event);
        }
    }

    //rotation gesture
    CustomRotationGetstureDetector rotateGestureDetector = new CustomRotationGetstureDetector(new RotateGestureDetector.SimpleOnRotateGestureDetector() {
        // Each event applies a rotation in degrees and reads the result back at once. The focus
        // point is mapped into the same height-sized square as the pan start, and the target prop
        // is chosen in the same way.
        @Override
        public boolean onRotate(float degrees, float focusX, float focusY) {
            float w = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
            float h = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();

            GL2JNILib gl2jniLib = engine.getGl2jniLib();
            if (shouldEvaluateWhichProp()) {
                float x = ((h - w)/2 + focusX) / h ;
                float y = (h - focusY) / h;
                int propNo = gl2jniLib.getPropNumber(x, y);

                if (propNo == 1) {
                    gl2jniLib.setPropRotation(degrees);
                    prop_rotation = gl2jniLib.getCurrentPropRotation();
                } else if (propNo == 2) {
                    gl2jniLib.setProp2Rotation(degrees);
                    prop2_rotation = gl2jniLib.getCurrentProp2Rotation();
                } else {
                    gl2jniLib.setPropRotation(degrees);
                    gl2jniLib.setProp2Rotation(degrees);
                    prop_rotation = gl2jniLib.getCurrentPropRotation();
                    prop2_rotation = gl2jniLib.getCurrentProp2Rotation();
                }
            } else {
                gl2jniLib.setPropRotation(degrees);
                prop_rotation = gl2jniLib.getCurrentPropRotation();
            }

            return true;
        }
    });

    /**
     * Same release handling as PanGestureDetector: the event is forwarded, then the engine's prop
     * number is reset on up or cancel.
     */
    class CustomRotationGetstureDetector extends RotateGestureDetector{
        public CustomRotationGetstureDetector(OnRotateListener listener){
            super(listener);
        }
        @Override
        public boolean onTouchEvent(MotionEvent event){
            super.onTouchEvent(event);
            GL2JNILib gl2jniLib = engine.getGl2jniLib();

            switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                gl2jniLib.setPropNumber(-1);
                break;
            }

            return false;
        }
    }
    /**
     * Rotation input is handled only while the prop picker is shown.
     */
    @Override
    public void handleRotationGesture(MotionEvent event) {
        if (isShowingPropEffectPicker()) {
            rotateGestureDetector.onTouchEvent(event);
        }
    }

    //scale gesture
    CustomScaleGetstureDetector scaleGestureDetector = new CustomScaleGetstureDetector( ApptlyApplication.context(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Returning true accepts every scale gesture, so onScale calls follow.
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
        // Each event sends the scale factor since the previous event, with the target prop chosen
        // as in the pan handler. The stored scales are read back only in onScaleEnd, so until the
        // gesture ends they lag behind the engine.
        @Override
        public boolean onScale(ScaleGestureDetector detector){

            float w = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewWidth();
            float h = ((NewPhotoActivity) mContext).mEffectsFragment.getGLViewHeight();

            GL2JNILib gl2jniLib = engine.getGl2jniLib();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            float scale = detector.getScaleFactor();

            if (shouldEvaluateWhichProp()) {
                float x = ((h - w)/2 + focusX) / h;
                float y = (h - focusY) / h;
                int propNo = gl2jniLib.getPropNumber(x,y);

                if(propNo == 1){
                    gl2jniLib.setPropScale(scale);
                }else if(propNo == 2){
                    gl2jniLib.setProp2Scale(scale);
                }else{
                    gl2jniLib.setPropScale(scale);
                    gl2jniLib.setProp2Scale(scale);
                }
            } else {
                gl2jniLib.setPropScale(scale);
            }

            return true;
        }
        // Both scales are read back whichever prop was touched, so the untouched one is refreshed
        // as well.
        @Override
        public void onScaleEnd(ScaleGestureDetector detector){
            prop_scale = engine.getGl2jniLib().getCurrentPropScale();
            prop2_scale = engine.getGl2jniLib().getCurrentProp2Scale();
        }
    });

    /**
     * Same release handling as the pan and rotation detectors.
     */
    class CustomScaleGetstureDetector extends ScaleGestureDetector{
        public CustomScaleGetstureDetector(Context context,OnScaleGestureListener listener){
            super(context,listener);
        }
        @Override
        public boolean onTouchEvent(MotionEvent event){
            super.onTouchEvent(event);
            GL2JNILib gl2jniLib = engine.getGl2jniLib();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        gl2jniLib.setPropNumber(-1);
                        break;
                }

            return false;
        }
    }
    /**
     * Scale input is handled only while the prop picker is shown.
     */
    @Override
    public void handleScaleGesture(MotionEvent event) {
        if (isShowingPropEffectPicker()) {
            scaleGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Prop ids 1, 2, 4, 5, 18, 20, 21, 23 and 25 count as not interactive; every other id counts
     * as interactive. setEffect uses this to decide whether to show the prop tutorial.
     */
    @Override
    public boolean isInteractiveProp() {
        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        int propId = gl2jniLib.getCurrentPropId();
        boolean isInteractive = true;
        switch (propId) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 18:
            case 20:
            case 21:
            case 23:
            case 25:
                isInteractive = false;
                break;
        }
        return isInteractive;
    }

}
