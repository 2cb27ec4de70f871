/*
 * Connects the password-reset screen's views to fields on UserForgetPwdActivity and sends clicks
 * on six of them to its onViewClicked. The constructor looks up each view by id under the source
 * root. A lookup fails with an exception if the id is missing or the view has the wrong class.
 * Each click target gets a debouncing listener, and the clickable views are also kept in private
 * fields so unbind can detach those listeners. unbind nulls every field it set and may run only
 * once per binding.
 */
package com.valrato.cc.activity.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class UserForgetPwdActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards, which is how a repeated unbind is detected.
   */
  private UserForgetPwdActivity target;

  /**
   * The view* fields keep each clickable view so unbind can still remove its click listener after
   * the activity's own fields have been nulled.
   */
  private View viewPasswordAgainVisible;

  private View viewPasswordArrow;

  private View viewPasswordCaptchas;

  private View viewPasswordNext;

  private View viewPhoneNo;

  private View viewPasswordVoice;

  @UiThread
  public UserForgetPwdActivity_ViewBinding(UserForgetPwdActivity target) {
    // The window's decor view is the search root, so every id in the activity's content is
    // reachable; the content layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserForgetPwdActivity_ViewBinding(final UserForgetPwdActivity target, View source) {
    this.target = target;

    View view;
    // Views that take no clicks are found and cast in one step; the quoted text names the field in
    // the exception thrown for a missing id or wrong class.
    target.tvPasswordTip = Utils.findRequiredViewAsType(source, R.id.tv_password_tip, "field 'tvPasswordTip'", TextView.class);
    // Clickable views are first found as a plain View so the same instance can be cast into the
    // field, kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_phone_no, "field 'tvPhoneNo' and method 'onViewClicked'");
    target.tvPhoneNo = Utils.castView(view, R.id.tv_phone_no, "field 'tvPhoneNo'", TextView.class);
    viewPhoneNo = view;
    // The debouncing listener drops taps that follow each other too quickly, then passes the view
    // to onViewClicked, which must tell the six views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_password_arrow, "field 'ivPasswordArrow' and method 'onViewClicked'");
    target.ivPasswordArrow = Utils.castView(view, R.id.iv_password_arrow, "field 'ivPasswordArrow'", ImageView.class);
    viewPasswordArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The phone and code inputs are bound to register-screen ids although the fields carry
    // password names; the ids must match the layout, not the field names.
    target.etPasswordPhone = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'etPasswordPhone'", EditText.class);
    target.etPasswordCaptchas = Utils.findRequiredViewAsType(source, R.id.et_register_captchas, "field 'etPasswordCaptchas'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_register_captchas, "field 'tvPasswordCaptchas' and method 'onViewClicked'");
    target.tvPasswordCaptchas = Utils.castView(view, R.id.tv_register_captchas, "field 'tvPasswordCaptchas'", TextView.class);
    viewPasswordCaptchas = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register_voice, "field 'tvPasswordVoice' and method 'onViewClicked'");
    target.tvPasswordVoice = Utils.castView(view, R.id.tv_register_voice, "field 'tvPasswordVoice'", TextView.class);
    viewPasswordVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The next button uses a register/login id; its clicks reach the same onViewClicked as the
    // others.
    view = Utils.findRequiredView(source, R.id.tv_user_register_login, "field 'tvPasswordNext' and method 'onViewClicked'");
    target.tvPasswordNext = Utils.castView(view, R.id.tv_user_register_login, "field 'tvPasswordNext'", TextView.class);
    viewPasswordNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvAppTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_title, "field 'tvAppTitle'", TextView.class);
    target.etPasswordAgain = Utils.findRequiredViewAsType(source, R.id.et_password_again, "field 'etPasswordAgain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_password_again_visible, "field 'ivPasswordAgainVisible' and method 'onViewClicked'");
    target.ivPasswordAgainVisible = Utils.castView(view, R.id.iv_password_again_visible, "field 'ivPasswordAgainVisible'", ImageView.class);
    viewPasswordAgainVisible = view;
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
    UserForgetPwdActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references into the view tree.
    target.tvPasswordTip = null;
    target.tvPhoneNo = null;
    target.ivPasswordArrow = null;
    target.etPasswordPhone = null;
    target.etPasswordCaptchas = null;
    target.tvPasswordCaptchas = null;
    target.tvPasswordVoice = null;
    target.tvPasswordNext = null;
    target.tvAppTitle = null;
    target.etPasswordAgain = null;
    target.ivPasswordAgainVisible = null;

    // Listeners are removed too, since each one captures the activity and would keep it reachable
    // through the view.
    viewPhoneNo.setOnClickListener(null);
    viewPhoneNo = null;
    viewPasswordArrow.setOnClickListener(null);
    viewPasswordArrow = null;
    viewPasswordCaptchas.setOnClickListener(null);
    viewPasswordCaptchas = null;
    viewPasswordVoice.setOnClickListener(null);
    viewPasswordVoice = null;
    viewPasswordNext.setOnClickListener(null);
    viewPasswordNext = null;
    viewPasswordAgainVisible.setOnClickListener(null);
    viewPasswordAgainVisible = null;
  }
}
