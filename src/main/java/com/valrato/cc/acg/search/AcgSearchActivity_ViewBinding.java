/*
 * Binds AcgSearchActivity's search view and list. Clicks on iv_back and tv_search go to
 * onViewClicked through ButterKnife's DebouncingOnClickListener, which drops further clicks until
 * its posted reset runs. The two clickable views are kept so unbind can remove their listeners as
 * well as clear the activity's fields.
 */
package com.valrato.cc.acg.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc.view.MySearchView;
import com.valrato.cc5.R;

public class AcgSearchActivity_ViewBinding implements Unbinder {
  private AcgSearchActivity target;

  /**
   * Held only so unbind can detach the listener set on this view.
   */
  private View ivBackView;

  private View tvSearchView;

  @UiThread
  public AcgSearchActivity_ViewBinding(AcgSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AcgSearchActivity_ViewBinding(final AcgSearchActivity target, View source) {
    this.target = target;

    View view;
    target.viewSearch = Utils.findRequiredViewAsType(source, R.id.view_search, "field 'viewSearch'", MySearchView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onViewClicked'");
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Cleared first so a second unbind throws at the check above; the listeners are then removed
    // so the views no longer call into the activity.
    AcgSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewSearch = null;
    target.recyclerView = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
