/*
 * Binds CameraFragment2's views by id and wires its four buttons to takePicture, backClicked,
 * flipCamera and galleryClicked. The constructor fills the target's fields and keeps each clicked
 * view, and unbind later undoes both. Unlike the CameraFragment binding, there is no preview view
 * here.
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

public class CameraFragment2_ViewBinding<T extends CameraFragment2> implements Unbinder {
  protected T target;

  /**
   * This and the next three fields keep the clickable views so unbind can detach their listeners.
   */
  private View view2131558539;

  private View view2131558538;

  private View view2131558536;

  private View view2131558540;

  @UiThread
  public CameraFragment2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source. The quoted text names the field
    // and method in that error.
    target.cameraFragment2 = Utils.findRequiredViewAsType(source, R.id.cameraFragment2, "field 'cameraFragment2'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture'", ImageButton.class);
    view2131558539 = view;
    // The anonymous listener captures target; debouncing drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back2, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back2, "field 'mBackButton'", ImageButton.class);
    view2131558538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera'", ImageButton.class);
    view2131558536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery2, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery2, "field 'mButtonGallery'", ImageButton.class);
    view2131558540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.galleryClicked();
      }
    });
    target.mPictureBox = Utils.findRequiredView(source, R.id.view_window2, "field 'mPictureBox'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once: a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraFragment2 = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // Removing each listener drops the captured target from the views, which may outlive this
    // binding.
    view2131558539.setOnClickListener(null);
    view2131558539 = null;
    view2131558538.setOnClickListener(null);
    view2131558538 = null;
    view2131558536.setOnClickListener(null);
    view2131558536 = null;
    view2131558540.setOnClickListener(null);
    view2131558540 = null;

    this.target = null;
  }
}
