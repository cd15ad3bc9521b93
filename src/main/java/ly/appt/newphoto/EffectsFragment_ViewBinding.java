/*
 * Wires the effects fragment's views and click handlers from an inflated layout. The constructor
 * looks up each required view by id. It either stores the view in the target fragment's field or
 * keeps a private handle, and attaches a debouncing listener that forwards clicks to the
 * fragment's handler method. unbind reverses all of this. The constructor runs once on the UI
 * thread after the layout exists, and unbind can succeed only once afterwards.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.GLView;
import ly.appt.R;
import ly.appt.effectpicker.EffectsHorizontalScrollView;

public class EffectsFragment_ViewBinding<T extends EffectsFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared as the last step of unbind; null means the bindings are
   * gone.
   */
  protected T target;

  /**
   * Click targets are also kept here so unbind can detach their listeners after the fragment's
   * fields are nulled; the four image buttons further down have no fragment field at all.
   */
  private View buttonSaveView;

  private View buttonDeleteView;

  private View shareButtonView;

  private View editApplyButtonView;

  private View eyeImageButtonView;

  private View mouthImageButtonView;

  private View propsImageButtonView;

  private View filterImageButtonView;

  @UiThread
  public EffectsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is of another class, so a
    // layout lacking any of these views fails at bind time rather than with a later
    // NullPointerException; the quoted text only names the field in that error.
    target.mGlView = Utils.findRequiredViewAsType(source, R.id.glTestView, "field 'mGlView'", GLView.class);
    target.mPlaceHolder = Utils.findRequiredView(source, R.id.preview, "field 'mPlaceHolder'");
    // For a view that is both a field and a click target, it is found once, cast for the field,
    // and the uncast reference is kept for listener removal.
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'buttonSaveClick'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    // Each listener captures the final target parameter, so the view keeps the fragment reachable
    // until unbind clears it. DebouncingOnClickListener drops a click arriving before its
    // re-enable post runs on the main thread, so a quick double tap does not run the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'buttonDeleteClick'");
    target.buttonDelete = Utils.castView(view, R.id.buttonDelete, "field 'buttonDelete'", ImageButton.class);
    buttonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'shareButtonClick'");
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", ImageButton.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_apply_button, "field 'editApplyButton' and method 'editApplyButtonClick'");
    target.editApplyButton = Utils.castView(view, R.id.edit_apply_button, "field 'editApplyButton'", ImageButton.class);
    editApplyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editApplyButtonClick();
      }
    });
    target.mEffectsHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.effects_scroll_view, "field 'mEffectsHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mDetailHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.detail_scroll_view, "field 'mDetailHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mMixHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.mix_scroll_view, "field 'mMixHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mVideoHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.video_scroll_view, "field 'mVideoHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.eyeUnderbarView = Utils.findRequiredViewAsType(source, R.id.eyeUnderbarView, "field 'eyeUnderbarView'", FrameLayout.class);
    target.mouthUnderbarView = Utils.findRequiredViewAsType(source, R.id.mouthUnderbarView, "field 'mouthUnderbarView'", FrameLayout.class);
    target.propsUnderbarView = Utils.findRequiredViewAsType(source, R.id.propsUnderbarView, "field 'propsUnderbarView'", FrameLayout.class);
    target.filterUnderbarView = Utils.findRequiredViewAsType(source, R.id.filterUnderbarView, "field 'filterUnderbarView'", FrameLayout.class);
    target.propTutorialImageView = Utils.findRequiredViewAsType(source, R.id.propTutorialImageView, "field 'propTutorialImageView'", ImageView.class);
    // These four buttons have click handlers but no fragment field, so the private handles are
    // their only references here.
    view = Utils.findRequiredView(source, R.id.eyeImageButton, "method 'pressedEyeButton'");
    eyeImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressedEyeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.mouthImageButton, "method 'pressedMouthButton'");
    mouthImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressedMouthButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.propsImageButton, "method 'pressedPropsButton'");
    propsImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressedPropsButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.filterImageButton, "method 'pressedFilterButton'");
    filterImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressedFilterButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the view fields lets the view hierarchy be collected while the fragment object
    // itself lives on, for example on the back stack.
    target.mGlView = null;
    target.mPlaceHolder = null;
    target.buttonSave = null;
    target.buttonDelete = null;
    target.shareButton = null;
    target.editApplyButton = null;
    target.mEffectsHorizontalScrollView = null;
    target.mDetailHorizontalScrollView = null;
    target.mMixHorizontalScrollView = null;
    target.mVideoHorizontalScrollView = null;
    target.eyeUnderbarView = null;
    target.mouthUnderbarView = null;
    target.propsUnderbarView = null;
    target.filterUnderbarView = null;
    target.propTutorialImageView = null;

    // Removing each listener drops the view's reference to the fragment; each handle is nulled
    // afterwards so this object stops holding the view too.
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
    buttonDeleteView.setOnClickListener(null);
    buttonDeleteView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    editApplyButtonView.setOnClickListener(null);
    editApplyButtonView = null;
    eyeImageButtonView.setOnClickListener(null);
    eyeImageButtonView = null;
    mouthImageButtonView.setOnClickListener(null);
    mouthImageButtonView = null;
    propsImageButtonView.setOnClickListener(null);
    propsImageButtonView = null;
    filterImageButtonView.setOnClickListener(null);
    filterImageButtonView = null;

    // Cleared last, so the guard above sees null only once every field and listener has been
    // released.
    this.target = null;
  }
}
