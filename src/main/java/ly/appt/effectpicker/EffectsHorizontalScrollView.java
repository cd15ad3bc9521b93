/*
 * A horizontal strip of EffectView rows, one per effect, held in the LinearLayout that is this
 * scroll view's first child. addEffects inflates and wires the rows. Every tap goes through one
 * shared listener, which may ask the caller's OnEffectClickListener, then selects the row. The
 * selected state lives as a flag on each EffectView and is found by scanning the children.
 * Selecting also scrolls the chosen row to the middle.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ly.appt.R;
import ly.appt.model.Effect;

public class EffectsHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = EffectsHorizontalScrollView.class.getSimpleName();

    private Effect[] mEffects;

    private OnEffectClickListener mOnEffectClickListener;

    private LinearLayout mContainer;

    /**
     * With a listener set, its return value decides whether the tapped effect becomes selected;
     * with none, every tap selects.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EffectView effectView = (EffectView)v;
            if (mOnEffectClickListener != null) {
                if (mOnEffectClickListener.onEffectClick(effectView.getEffect(), effectView)) {
                    setSelectedEffect(effectView.getEffect(), v);
                }
            } else {
                setSelectedEffect(effectView.getEffect(), v);
            }
        }
    };

    public EffectsHorizontalScrollView(Context context) {
        super(context);
    }

    public EffectsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectsHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEffectClickListener(OnEffectClickListener onEffectClickListener) {
        mOnEffectClickListener = onEffectClickListener;
    }

    public Effect[] getEffects() {
        return mEffects;
    }

    public LinearLayout getContainer() {
        return mContainer;
    }

    public void addEffects(Effect[] effects) {
        // Stores the caller's array reference, so getEffects returns that same array.
        mEffects = effects;

        if (mContainer == null) {
            // The first call takes the LinearLayout expected as this view's child from the layout;
            // later calls clear it so the rows don't pile up.
            mContainer = (LinearLayout)getChildAt(0);
        } else {
            mContainer.removeAllViews();
        }

        for (Effect effect : effects) {
            // With attachToRoot false, inflate returns the row itself, so row_effect's root must
            // be an EffectView; addView attaches it after it is set up.
            EffectView effectView = (EffectView)LayoutInflater.from(getContext()).inflate(R.layout.row_effect, mContainer, false);
            effectView.setEffect(effect);
            effectView.setOnClickListener(mOnClickListener);
            mContainer.addView(effectView);
        }
    }

    /**
     * Returns the first row flagged as selected, or null when none is or before addEffects.
     */
    public Effect getSelectedEffect() {
        Effect effect = null;

        if (mContainer != null && mContainer.getChildCount() > 0) {
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                EffectView effectView = (EffectView)mContainer.getChildAt(x);
                if (effectView != null && effectView.isEffectSelected()) {
                    effect = effectView.getEffect();
                    break;
                }
            }
        }

        return effect;
    }

    public int getSelectedEffectIndex() {
        if (mContainer != null && mContainer.getChildCount() > 0) {
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                EffectView effectView = (EffectView)mContainer.getChildAt(x);
                if (effectView != null && effectView.isEffectSelected()) {
                    return x;
                }
            }
        }

        // -1 means no selected row, including before addEffects has run.
        return -1;
    }

    public void setSelectedEffect(Effect effect) {
        View selectedView = null;

        if (mContainer != null && effect != null && mContainer.getChildCount() > 0) {
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                EffectView effectView = (EffectView)mContainer.getChildAt(x);
                if (effectView != null) {
                    // The flag goes by identity: only the row holding this exact Effect object is
                    // marked, and every other row is cleared.
                    effectView.setEffectSelected(effect == effectView.getEffect());
                    // The scroll target goes by the male mode instead, so an equal-mode effect
                    // still scrolls; if several rows share the mode, the last one wins.
                    if (effect.getEffectMode(true) == effectView.getEffect().getEffectMode(true)) {
                        selectedView = effectView;
                    }
                }
            }

            if (selectedView != null) {
                final View v = selectedView;
                // Posting lets pending layout finish first, so getLeft and getRight hold real
                // positions; Handler() uses the calling thread's Looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Scroll so the selected view sits in the middle
                        int left = v.getLeft();
                        int right = v.getRight();
                        int width = getWidth();
                        // Example: a row from 300 to 400 in a 200-wide strip gives 350 - 100 =
                        // 250, centring the row; HorizontalScrollView clamps values past either
                        // end.
                        smoothScrollTo((left + right) / 2 - width / 2, 0);
                    }
                });
            }
        }
    }

    public void setSelectedEffect(Effect effect, View v) {
        setSelectedEffect(effect);
    }

    public void update() {
        // Assumes addEffects has already run, because mContainer is null until then.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            EffectView effectView = (EffectView)mContainer.getChildAt(i);
            if (effectView != null) {
                effectView.update();
            }
        }
    }

    /**
     * Asked on each tap, before the selection changes.
     */
    public interface OnEffectClickListener {
        /**
         * @return true if the clicked effect should become selected
         */
        boolean onEffectClick(Effect effect, EffectView effectView);
    }
}
