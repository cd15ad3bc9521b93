/*
 * Binds CameraFragment's views, including the Preview, to its fields and routes its capture, back,
 * flip and gallery buttons to the matching methods. Each view that gets a listener is held in its
 * own field, so unbind can clear the listener and then null the target's fields. Binding must
 * happen before any of those fields are used, and unbind may run only once.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

public class CameraFragment_ViewBinding<T extends CameraFragment> implements Unbinder {
  protected T target;

  /**
   * This and the next three fields are the button views whose listeners unbind must remove.
   */
  private View view2131558530;

  private View view2131558529;

  private View view2131558527;

  private View view2131558531;

  @UiThread
  public CameraFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cameraFragment = Utils.findRequiredViewAsType(source, R.id.cameraFragment, "field 'cameraFragment'", FrameLayout.class);
    // mPreview must be a Preview instance, or findRequiredViewAsType throws, naming the field.
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", Preview.class);
    view = Utils.findRequiredView(source, R.id.btn_photo_capture, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture, "field 'mButtonPhotoCapture'", ImageButton.class);
    view2131558530 = view;
    // Debounced clicks call the target's method; the listener holds a reference to target until it
    // is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back, "field 'mBackButton'", ImageButton.class);
    view2131558529 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera'", ImageButton.class);
    view2131558527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery, "field 'mButtonGallery'", ImageButton.class);
    view2131558531 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.galleryClicked();
      }
    });
    // mPictureBox is bound as a plain View with no listener, so no field is kept to clean it up.
    target.mPictureBox = Utils.findRequiredView(source, R.id.view_window, "field 'mPictureBox'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means bindings were cleared before, so a second unbind throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraFragment = null;
    target.mPreview = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // Listeners are detached before the views are dropped, so they no longer reach the fragment.
    view2131558530.setOnClickListener(null);
    view2131558530 = null;
    view2131558529.setOnClickListener(null);
    view2131558529 = null;
    view2131558527.setOnClickListener(null);
    view2131558527 = null;
    view2131558531.setOnClickListener(null);
    view2131558531 = null;

    this.target = null;
  }
}
