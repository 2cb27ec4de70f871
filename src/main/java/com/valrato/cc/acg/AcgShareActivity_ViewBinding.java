/*
 * Connects AcgShareActivity's view fields to the views with matching ids in its layout and later
 * clears them. The one-argument constructor searches the window's decor view. Each lookup goes
 * through Utils.findRequiredViewAsType, which fails with an exception naming the field when an id
 * is missing or has the wrong type. unbind may run once: it drops the target first, so a second
 * call throws.
 */
package com.valrato.cc.acg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrato.cc.view.AcgStarView;
import com.valrato.cc5.R;

public class AcgShareActivity_ViewBinding implements Unbinder {
  private AcgShareActivity target;

  @UiThread
  public AcgShareActivity_ViewBinding(AcgShareActivity target) {
    // The decor view contains the whole content layout, so every id in the activity's layout can
    // be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcgShareActivity_ViewBinding(AcgShareActivity target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCityName = Utils.findRequiredViewAsType(source, R.id.tv_city_name, "field 'tvCityName'", TextView.class);
    target.ivLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    target.star1 = Utils.findRequiredViewAsType(source, R.id.star1, "field 'star1'", AcgStarView.class);
    target.star2 = Utils.findRequiredViewAsType(source, R.id.star2, "field 'star2'", AcgStarView.class);
    target.star3 = Utils.findRequiredViewAsType(source, R.id.star3, "field 'star3'", AcgStarView.class);
    target.star4 = Utils.findRequiredViewAsType(source, R.id.star4, "field 'star4'", AcgStarView.class);
    target.star5 = Utils.findRequiredViewAsType(source, R.id.star5, "field 'star5'", AcgStarView.class);
    target.star6 = Utils.findRequiredViewAsType(source, R.id.star6, "field 'star6'", AcgStarView.class);
    target.acgShareRoot = Utils.findRequiredViewAsType(source, R.id.acg_share_root, "field 'acgShareRoot'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcgShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind hits the check above instead of touching the
    // activity again.
    this.target = null;

    target.tvName = null;
    target.tvCityName = null;
    target.ivLocation = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.star4 = null;
    target.star5 = null;
    target.star6 = null;
    target.acgShareRoot = null;
  }
}
