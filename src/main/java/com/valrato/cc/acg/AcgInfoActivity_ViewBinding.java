/*
 * Connects AcgInfoActivity's two TextView fields to views found by id under one root view, and
 * later detaches them. The one-argument constructor searches the window's decor view, and unbind
 * may run once; a second call throws.
 */
package com.valrato.cc.acg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class AcgInfoActivity_ViewBinding implements Unbinder {
  private AcgInfoActivity target;

  @UiThread
  public AcgInfoActivity_ViewBinding(AcgInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcgInfoActivity_ViewBinding(AcgInfoActivity target, View source) {
    this.target = target;

    target.tvAppTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_title, "field 'tvAppTitle'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AcgInfoActivity target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAppTitle = null;
    target.tvInfo = null;
  }
}
