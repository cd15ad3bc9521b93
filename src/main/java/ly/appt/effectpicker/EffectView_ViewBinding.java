/*
 * Binds EffectView's four child views by id, looking them up in a source view and storing them in
 * its package-visible fields. unbind clears them again.
 */
package ly.appt.effectpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ly.appt.R;

public class EffectView_ViewBinding<T extends EffectView> implements Unbinder {
  protected T target;

  @UiThread
  public EffectView_ViewBinding(T target, View source) {
    this.target = target;

    // These required lookups fail when a view with the id is missing, so the row layout must
    // contain all four ids.
    target.mEffectImage = Utils.findRequiredViewAsType(source, R.id.effect_image, "field 'mEffectImage'", ImageView.class);
    target.mEffectText = Utils.findRequiredViewAsType(source, R.id.effect_text, "field 'mEffectText'", TextView.class);
    target.mEffectTextCenter = Utils.findRequiredViewAsType(source, R.id.effect_text_center, "field 'mEffectTextCenter'", TextView.class);
    target.mOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEffectImage = null;
    target.mEffectText = null;
    target.mEffectTextCenter = null;
    target.mOverlay = null;

    this.target = null;
  }
}
