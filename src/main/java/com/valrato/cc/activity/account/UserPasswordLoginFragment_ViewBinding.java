/*
 * Binds UserPasswordLoginFragment's four view fields and routes clicks on the find-password and
 * login views to its onViewClicked. The constructor looks up each required view by id and stores
 * it in the target. unbind reverses this exactly once and throws if called again.
 */
package com.valrato.cc.activity.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class UserPasswordLoginFragment_ViewBinding implements Unbinder {
  private UserPasswordLoginFragment target;

  /**
   * Kept so unbind can remove the click listener from this view after the target's field has been
   * cleared.
   */
  private View viewFindPassword;

  private View viewUserPasswordLogin;

  @UiThread
  public UserPasswordLoginFragment_ViewBinding(final UserPasswordLoginFragment target,
      View source) {
    this.target = target;

    View view;
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.etUserPassword = Utils.findRequiredViewAsType(source, R.id.et_user_password, "field 'etUserPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_find_password, "field 'tvFindPassword' and method 'onViewClicked'");
    target.tvFindPassword = Utils.castView(view, R.id.tv_find_password, "field 'tvFindPassword'", TextView.class);
    viewFindPassword = view;
    // DebouncingOnClickListener forwards the click to onViewClicked through doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_password_login, "field 'tvUserPasswordLogin' and method 'onViewClicked'");
    target.tvUserPasswordLogin = Utils.castView(view, R.id.tv_user_password_login, "field 'tvUserPasswordLogin'", TextView.class);
    viewUserPasswordLogin = view;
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
    UserPasswordLoginFragment target = this.target;
    // A null target means unbind already ran, so a second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserName = null;
    target.etUserPassword = null;
    target.tvFindPassword = null;
    target.tvUserPasswordLogin = null;

    // Removing the listeners stops the views calling back into the fragment once its fields are
    // null.
    viewFindPassword.setOnClickListener(null);
    viewFindPassword = null;
    viewUserPasswordLogin.setOnClickListener(null);
    viewUserPasswordLogin = null;
  }
}
