/*
 * Connects UserGuideActivity's annotated fields to views in its layout and sends clicks on five of
 * them to onViewClicked. Each lookup throws an exception naming the field when an id is missing or
 * has the wrong class. The five clickable views are kept in private fields so unbind can detach
 * their debouncing listeners. unbind nulls every bound field and throws if run a second time.
 */
package com.valrato.cc.activity.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class UserGuideActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the binding as already released.
   */
  private UserGuideActivity target;

  /**
   * The view* fields keep the clickable views so unbind can still reach them after the activity's
   * fields are nulled.
   */
  private View viewRegUserAgreement;

  private View viewUserLoginWx;

  private View viewUserLoginSina;

  private View viewRegisterLogin;

  private View viewPasswordLogin;

  @UiThread
  public UserGuideActivity_ViewBinding(UserGuideActivity target) {
    // The decor view is the search root, so the activity's content layout must already be set on
    // the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserGuideActivity_ViewBinding(final UserGuideActivity target, View source) {
    this.target = target;

    View view;
    // The title, pager and checkbox take no clicks, so each is found and cast straight to its
    // field type.
    target.tvLoginTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_title, "field 'tvLoginTitle'", TextView.class);
    target.vpUserLogin = Utils.findRequiredViewAsType(source, R.id.vp_user_login_guide, "field 'vpUserLogin'", ViewPager.class);
    target.cbUserLogin = Utils.findRequiredViewAsType(source, R.id.cb_user_login, "field 'cbUserLogin'", CheckBox.class);
    // The agreement line gets a click listener as well, but onViewClicked has no case for its id;
    // its links work through spans set in the activity.
    view = Utils.findRequiredView(source, R.id.tv_reg_user_agreement, "field 'tvRegUserAgreement' and method 'onViewClicked'");
    target.tvRegUserAgreement = Utils.castView(view, R.id.tv_reg_user_agreement, "field 'tvRegUserAgreement'", TextView.class);
    viewRegUserAgreement = view;
    // The debouncing listener drops taps that come too close together before passing the view to
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both platform icons share onViewClicked, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.iv_user_login_guide_wx, "field 'ivUserLoginWx' and method 'onViewClicked'");
    target.ivUserLoginWx = Utils.castView(view, R.id.iv_user_login_guide_wx, "field 'ivUserLoginWx'", ImageView.class);
    viewUserLoginWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_user_login_guide_weibo, "field 'ivUserLoginSina' and method 'onViewClicked'");
    target.ivUserLoginSina = Utils.castView(view, R.id.iv_user_login_guide_weibo, "field 'ivUserLoginSina'", ImageView.class);
    viewUserLoginSina = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register_login, "field 'tvRegisterLogin' and method 'onViewClicked'");
    target.tvRegisterLogin = Utils.castView(view, R.id.tv_register_login, "field 'tvRegisterLogin'", TextView.class);
    viewRegisterLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_password_login, "field 'tvPasswordLogin' and method 'onViewClicked'");
    target.tvPasswordLogin = Utils.castView(view, R.id.tv_password_login, "field 'tvPasswordLogin'", TextView.class);
    viewPasswordLogin = view;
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
    UserGuideActivity target = this.target;
    // A second unbind throws here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the activity no longer holds the view tree.
    target.tvLoginTitle = null;
    target.vpUserLogin = null;
    target.cbUserLogin = null;
    target.tvRegUserAgreement = null;
    target.ivUserLoginWx = null;
    target.ivUserLoginSina = null;
    target.tvRegisterLogin = null;
    target.tvPasswordLogin = null;

    // Each listener is removed because it captures the activity and would keep it reachable from
    // the view.
    viewRegUserAgreement.setOnClickListener(null);
    viewRegUserAgreement = null;
    viewUserLoginWx.setOnClickListener(null);
    viewUserLoginWx = null;
    viewUserLoginSina.setOnClickListener(null);
    viewUserLoginSina = null;
    viewRegisterLogin.setOnClickListener(null);
    viewRegisterLogin = null;
    viewPasswordLogin.setOnClickListener(null);
    viewPasswordLogin = null;
  }
}
