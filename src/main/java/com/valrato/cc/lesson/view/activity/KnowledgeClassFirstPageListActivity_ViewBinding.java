/*
 * Ties the purchase and back views of the activity's layout to its goPurchase and back methods,
 * looking each view up by id and failing if either is missing. Clicks go through debouncing
 * listeners, and unbind clears both listeners and references and may run only once.
 */
package com.valrato.cc.lesson.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class KnowledgeClassFirstPageListActivity_ViewBinding implements Unbinder {
  private KnowledgeClassFirstPageListActivity target;

  private View purchaseView;

  private View backView;

  @UiThread
  public KnowledgeClassFirstPageListActivity_ViewBinding(
      KnowledgeClassFirstPageListActivity target) {
    // Looks the views up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KnowledgeClassFirstPageListActivity_ViewBinding(
      final KnowledgeClassFirstPageListActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the method in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.purchase, "method 'goPurchase'");
    purchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goPurchase();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their hold on the activity.
    purchaseView.setOnClickListener(null);
    purchaseView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
