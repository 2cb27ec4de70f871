/*
 * Binds DocUtilBar's four views by id and routes taps on each of them to the target's
 * onViewClicked. The constructor looks up each required view, casts it into the matching field and
 * installs a debouncing click listener. unbind clears those fields and listeners, and can run once
 * per binding.
 */
package com.valrato.cc.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class DocUtilBar_ViewBinding implements Unbinder {
  private DocUtilBar target;

  private View tvDocNameView;

  private View ivDocUpdateView;

  private View ivDocChangeView;

  private View ivDocAddView;

  @UiThread
  public DocUtilBar_ViewBinding(DocUtilBar target) {
    // Uses the bar itself as the view to search, for callers that did not inflate a separate
    // child.
    this(target, target);
  }

  @UiThread
  public DocUtilBar_ViewBinding(final DocUtilBar target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing, so a layout without
    // any of these views fails at bind time.
    view = Utils.findRequiredView(source, R.id.tv_doc_name, "field 'tvDocName' and method 'onViewClicked'");
    target.tvDocName = Utils.castView(view, R.id.tv_doc_name, "field 'tvDocName'", TextView.class);
    // The view is kept so unbind can remove its listener later.
    tvDocNameView = view;
    // ButterKnife's debouncing listener drops a second tap that arrives in quick succession, so
    // one quick double tap does not open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_doc_update, "field 'ivDocUpdate' and method 'onViewClicked'");
    target.ivDocUpdate = Utils.castView(view, R.id.iv_doc_update, "field 'ivDocUpdate'", ImageView.class);
    ivDocUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_doc_change, "field 'ivDocChange' and method 'onViewClicked'");
    target.ivDocChange = Utils.castView(view, R.id.iv_doc_change, "field 'ivDocChange'", ImageView.class);
    ivDocChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_doc_add, "field 'ivDocAdd' and method 'onViewClicked'");
    target.ivDocAdd = Utils.castView(view, R.id.iv_doc_add, "field 'ivDocAdd'", ImageView.class);
    ivDocAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DocUtilBar target = this.target;
    // The target is cleared first, so a second call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDocName = null;
    target.ivDocUpdate = null;
    target.ivDocChange = null;
    target.ivDocAdd = null;

    // Listeners are removed so the views no longer hold references back to the bar.
    tvDocNameView.setOnClickListener(null);
    tvDocNameView = null;
    ivDocUpdateView.setOnClickListener(null);
    ivDocUpdateView = null;
    ivDocChangeView.setOnClickListener(null);
    ivDocChangeView = null;
    ivDocAddView.setOnClickListener(null);
    ivDocAddView = null;
  }
}
