/*
 * Binds the eye-and-mouth fragment's seven view fields and its back and next click handlers from
 * the inflated layout. It follows the same find, cast and debounced-listener pattern as the
 * effects fragment's bindings, and unbind reverses it once.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.EyesAndMouthView;
import ly.appt.R;

public class EyesAndMouthFragment_ViewBinding<T extends EyesAndMouthFragment> implements Unbinder {
  protected T target;

  private View backButtonView;

  private View nextButtonView;

  @UiThread
  public EyesAndMouthFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required, so a layout missing one of these ids throws during binding.
    target.mEyesAndMouthTouchView = Utils.findRequiredViewAsType(source, R.id.eyes_and_mouth_touch_view, "field 'mEyesAndMouthTouchView'", EyesAndMouthView.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImageView'", ImageView.class);
    target.TWDButton = Utils.findRequiredViewAsType(source, R.id.TWDButton, "field 'TWDButton'", Button.class);
    target.FTWDButton = Utils.findRequiredViewAsType(source, R.id.FTWDButton, "field 'FTWDButton'", Button.class);
    target.showSelectView = Utils.findRequiredViewAsType(source, R.id.showSelectView, "field 'showSelectView'", FrameLayout.class);
    target.TWDShowImageView = Utils.findRequiredViewAsType(source, R.id.TWDShowImageView, "field 'TWDShowImageView'", ImageView.class);
    target.FTWDShowImageView = Utils.findRequiredViewAsType(source, R.id.FTWDShowImageView, "field 'FTWDShowImageView'", ImageView.class);
    // Back and next have no fragment fields; these private handles are what unbind uses to detach
    // their listeners.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'backClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because target is cleared as the final step below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEyesAndMouthTouchView = null;
    target.previewImageView = null;
    target.TWDButton = null;
    target.FTWDButton = null;
    target.showSelectView = null;
    target.TWDShowImageView = null;
    target.FTWDShowImageView = null;

    // Detaching each listener drops its captured reference to the fragment, so the buttons no
    // longer keep it alive.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;

    this.target = null;
  }
}
