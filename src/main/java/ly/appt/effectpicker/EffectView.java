/*
 * Renders one Effect as a picker row: its image, its title, and a clickable overlay on top. Child
 * views are bound lazily through ButterKnife on the first setEffect or setOnClickListener call,
 * and the methods that touch them without binding rely on one of those having run. The effect is
 * kept both in mEffect, which update reads, and in the view tag, which getEffect reads. The
 * selection flag is plain state that EffectsHorizontalScrollView reads to find the selected row.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nineoldandroids.view.ViewHelper;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.model.Effect;

public class EffectView extends RelativeLayout {

    private static final String TAG = EffectView.class.getSimpleName();

    private static final float SCALE = 0.0f;
    private static final float DEFAULT_SCALE = 1.0f;

    private static final int SELECTED_COLOR = Color.parseColor("#c00a09");

    private Effect mEffect;

    /**
     * Only a flag; changing it does not alter how the row looks.
     */
    private boolean mSelected = false;

    @BindView(R.id.effect_image)
    ImageView mEffectImage;

    @BindView(R.id.effect_text)
    TextView mEffectText;

    @BindView(R.id.effect_text_center)
    TextView mEffectTextCenter;

    @BindView(R.id.overlay)
    View mOverlay;

    public EffectView(Context context) {
        super(context);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ensure we're always starting at 1
        ViewHelper.setScaleX(this, DEFAULT_SCALE);
        ViewHelper.setScaleY(this, DEFAULT_SCALE);
    }

    /**
     * The null check keeps repeated calls from binding again; EffectView_ViewBinding fills the
     * fields from this view's own children.
     */
    private void init() {
        if (mEffectImage == null || mEffectText == null || mOverlay == null) {
            ButterKnife.bind(this, this);
        }
    }

    /**
     * Reads the tag that setEffect sets, so this is null until setEffect gets a non-null effect; a
     * non-Effect tag set elsewhere would fail the cast.
     */
    public Effect getEffect() {
        return (Effect)getTag();
    }

    /**
     * Clicks are taken on the overlay child and passed on with this EffectView as the view, which
     * the scroll view's listener casts back. A null listener is ignored, so this cannot clear an
     * earlier one.
     */
    public void setOnClickListener(final OnClickListener onClickListener) {
        if (onClickListener != null) {
            init();
            mOverlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClick(EffectView.this);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both arguments are the height spec, so the row is sized from its height: an exact height
        // of 80px gives an 80 by 80 row.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null effect leaves the view unchanged. The tag is set last, after the image, title and
     * badge are filled in.
     */
    public void setEffect(Effect effect) {
        if (effect != null) {
            init();
            mEffect = effect;
            mEffectImage.setImageResource(effect.getImageResource());
            mEffectText.setText(effect.getTitle());

            // Only these generation modes show the effect titles in white.
            if (ALAppController.getGenMode() == 10
                    || ALAppController.getGenMode() == 13
                    || ALAppController.getGenMode() == 15
                    || ALAppController.getGenMode() == 5
                    || ALAppController.getGenMode() == 17) {

                mEffectText.setTextColor(Color.WHITE);
            }
            updateEffectImageBadge();
            setTag(effect);
        }
    }

    /**
     * Updates the view with Effect info
     */
    public void update() {
        // Re-reads image and title from the stored effect; if setEffect never received a non-null
        // effect, mEffect is null and this throws NullPointerException.
        Effect effect = mEffect;
        mEffectImage.setImageResource(effect.getImageResource());
        mEffectText.setText(effect.getTitle());
        updateEffectImageBadge();
    }

    public void updateEffectImageBadge() {
        Effect effect = mEffect;

        boolean showNewEffectImageBadge = isCrossEffect();
        if (showNewEffectImageBadge) {
            updateCrossEffectImageBadge();
        }
    }

    public void updateCrossEffectImageBadge() {
        if (ApptlyApplication.isAmazonApp()) {
            ApptlyApplication.context().getSharedPreferences(
                    ALAppController.getAmazonSharedPreferenceName(), Context.MODE_PRIVATE);
        }
    }

    private boolean isCrossEffect() {
        String title = mEffect.getTitle();

        // Exact, case-sensitive match on the title; the mouth effects' empty titles never match,
        // and a null title would throw here.
        return title.equals("Baldify") || title.equals("Oldify")
                || title.equals("Fatify") || title.equals("Beardify")
                || title.equals("Stacheify") || title.equals("Sketchify")
                || title.equals("Browify") || title.equals("Robotify")
                || title.equals("Zombify") || title.equals("Vampify")
                || title.equals("Wolfify");
    }

    private static final boolean isPurchased(Effect effect) {
        return false;
    }

    public void setEffectSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
        }
    }

    public boolean isEffectSelected() {
        return mSelected;
    }

    /**
     * Swaps only the picture; the stored effect stays, and a later update or setEffect puts the
     * effect's own image back.
     */
    public void setEffectButtonImage(int effectImageResource) {
        mEffectImage.setImageResource(effectImageResource);
    }

    public void setEffectTextColorAndTypeface(int color, int typeface) {
        mEffectText.setTextColor(color);
        // With a null typeface Android uses the default family in the given style, e.g.
        // Typeface.BOLD.
        mEffectText.setTypeface(null, typeface);
    }

    public void setCenterText(String title)
    {
        // INVISIBLE still reserves the regular title's space in the layout, and nothing here
        // switches back to it.
        mEffectText.setVisibility(INVISIBLE);
        mEffectTextCenter.setVisibility(View.VISIBLE);
        mEffectTextCenter.setText(title);
    }

}
