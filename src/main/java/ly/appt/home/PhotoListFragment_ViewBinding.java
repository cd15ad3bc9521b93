/*
 * Binds the views of a PhotoListFragment layout to that fragment's fields and routes their clicks
 * to its handler methods, then undoes both on unbind. The constructor finds each view by id in the
 * source hierarchy and casts it before assigning it to the target. For each clickable view it
 * keeps the view in a private field and attaches a listener that calls one target method. unbind
 * clears the target's view fields, detaches every listener and drops the target, so calling it a
 * second time throws.
 */
package ly.appt.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

public class PhotoListFragment_ViewBinding<T extends PhotoListFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so a null value here means the bindings are
   * already gone.
   */
  protected T target;

  /**
   * Each of these private view fields keeps a clickable view only so unbind can detach its
   * listener later; the settings, support, terms, privacy, AMC, exclusives and apptly views are
   * held nowhere else.
   */
  private View view2131558611;

  private View view2131558614;

  private View view2131558605;

  private View view2131558587;

  private View view2131558588;

  private View view2131558589;

  private View view2131558591;

  private View view2131558593;

  private View view2131558599;

  @UiThread
  public PhotoListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used in the exception thrown when the id is missing from the
    // layout or the view is not of the requested class.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_photos, "field 'mListView'", ListView.class);
    // The view is found once and then cast, because the same view both fills a field and drives a
    // click method.
    view = Utils.findRequiredView(source, R.id.btn_camera, "field 'cameraButton' and method 'onCameraClicked'");
    target.cameraButton = Utils.castView(view, R.id.btn_camera, "field 'cameraButton'", ImageButton.class);
    view2131558611 = view;
    // The debouncing listener drops further clicks until the main loop has run once after a click,
    // so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClicked();
      }
    });
    target.networkLogoImageView = Utils.findRequiredViewAsType(source, R.id.networkLogoImageView, "field 'networkLogoImageView'", ImageView.class);
    target.showLogoImageView = Utils.findRequiredViewAsType(source, R.id.showLogoImageView, "field 'showLogoImageView'", ImageView.class);
    target.amcButtonView = Utils.findRequiredViewAsType(source, R.id.amcButtonView, "field 'amcButtonView'", FrameLayout.class);
    target.getExclusivesButtonView = Utils.findRequiredViewAsType(source, R.id.getExclusivesButtonView, "field 'getExclusivesButtonView'", FrameLayout.class);
    target.tuneInImageView = Utils.findRequiredViewAsType(source, R.id.tuneInImageView, "field 'tuneInImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.videoAdViewCloseButton, "field 'videoAdViewCloseButton' and method 'onVideoAdViewCloseButtonClicked'");
    target.videoAdViewCloseButton = Utils.castView(view, R.id.videoAdViewCloseButton, "field 'videoAdViewCloseButton'", ImageButton.class);
    view2131558614 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoAdViewCloseButtonClicked();
      }
    });
    target.numberOfYourHordeTextView = Utils.findRequiredViewAsType(source, R.id.numberOfYourHordeTextView, "field 'numberOfYourHordeTextView'", TextView.class);
    target.hordeTallyView = Utils.findRequiredViewAsType(source, R.id.hordeTallyView, "field 'hordeTallyView'", LinearLayout.class);
    // The next views are bound only for their click methods, so no target field is assigned.
    view = Utils.findRequiredView(source, R.id.settingsButton, "method 'onSettingsClicked'");
    view2131558605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.supportButton, "method 'onSupportClicked'");
    view2131558587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tosButton, "method 'onToSClicked'");
    view2131558588 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToSClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyButton, "method 'onPravacyClicked'");
    view2131558589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPravacyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.amcButton, "method 'onAMCButtonClicked'");
    view2131558591 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAMCButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.getExclusivesButton, "method 'onGetExclusivesButtonClicked'");
    view2131558593 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetExclusivesButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.apptlyButton, "method 'onApptlyClicked'");
    view2131558599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApptlyClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise hit the already-nulled private view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.cameraButton = null;
    target.networkLogoImageView = null;
    target.showLogoImageView = null;
    target.amcButtonView = null;
    target.getExclusivesButtonView = null;
    target.tuneInImageView = null;
    target.videoAdViewCloseButton = null;
    target.numberOfYourHordeTextView = null;
    target.hordeTallyView = null;

    // Removing the listeners matters because each anonymous listener captures the target fragment
    // and would keep it reachable through the view.
    view2131558611.setOnClickListener(null);
    view2131558611 = null;
    view2131558614.setOnClickListener(null);
    view2131558614 = null;
    view2131558605.setOnClickListener(null);
    view2131558605 = null;
    view2131558587.setOnClickListener(null);
    view2131558587 = null;
    view2131558588.setOnClickListener(null);
    view2131558588 = null;
    view2131558589.setOnClickListener(null);
    view2131558589 = null;
    view2131558591.setOnClickListener(null);
    view2131558591 = null;
    view2131558593.setOnClickListener(null);
    view2131558593 = null;
    view2131558599.setOnClickListener(null);
    view2131558599 = null;

    // Cleared last so the guard above rejects any later call.
    this.target = null;
  }
}
