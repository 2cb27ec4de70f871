/*
 * Binds the login fragment's layout views to its fields and sends clicks on five of them to
 * onViewClicked, then undoes that binding. The constructor finds each required view by id, casts
 * it into the matching fragment field and, for clickable views, keeps its own reference and
 * attaches a debouncing listener. unbind nulls the fragment fields and detaches those listeners,
 * and a second call throws. The fragment gets this object from ButterKnife.bind in onCreateView
 * and calls unbind from onDestroyView.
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

public class UserRegisterLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private UserRegisterLoginFragment target;

  /**
   * Held separately from the fragment fields so unbind can still detach the listener after those
   * fields are nulled.
   */
  private View viewUserRegisterLogin;

  private View viewRegisterCaptchas;

  private View viewPhoneNo;

  private View viewPhoneNoIcon;

  private View viewRegisterVoice;

  @UiThread
  public UserRegisterLoginFragment_ViewBinding(final UserRegisterLoginFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the message names the
    // field and method to show which binding failed.
    view = Utils.findRequiredView(source, R.id.tv_user_register_login, "field 'tvUserRegisterLogin' and method 'onViewClicked'");
    target.tvUserRegisterLogin = Utils.castView(view, R.id.tv_user_register_login, "field 'tvUserRegisterLogin'", TextView.class);
    viewUserRegisterLogin = view;
    // ButterKnife's debouncing listener drops repeat clicks in quick succession, so a double tap
    // sends one login request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone_no, "field 'tvPhoneNo' and method 'onViewClicked'");
    target.tvPhoneNo = Utils.castView(view, R.id.tv_phone_no, "field 'tvPhoneNo'", TextView.class);
    viewPhoneNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The icon and the country-code text both reach the same case in onViewClicked, which opens
    // the country picker.
    view = Utils.findRequiredView(source, R.id.imageView9, "field 'ivPhoneNo' and method 'onViewClicked'");
    target.ivPhoneNo = Utils.castView(view, R.id.imageView9, "field 'ivPhoneNo'", ImageView.class);
    viewPhoneNoIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The two input fields get no click listener here; their text watchers are attached in the
    // fragment's initView.
    target.etRegisterPhone = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'etRegisterPhone'", EditText.class);
    target.etRegisterCaptchas = Utils.findRequiredViewAsType(source, R.id.et_register_captchas, "field 'etRegisterCaptchas'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_register_captchas, "field 'tvRegisterCaptchas' and method 'onViewClicked'");
    target.tvRegisterCaptchas = Utils.castView(view, R.id.tv_register_captchas, "field 'tvRegisterCaptchas'", TextView.class);
    viewRegisterCaptchas = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register_voice, "field 'tvRegisterVoice' and method 'onViewClicked'");
    target.tvRegisterVoice = Utils.castView(view, R.id.tv_register_voice, "field 'tvRegisterVoice'", TextView.class);
    viewRegisterVoice = view;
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
    UserRegisterLoginFragment target = this.target;
    // Fails fast on a second unbind instead of calling methods on already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUserRegisterLogin = null;
    target.tvPhoneNo = null;
    target.ivPhoneNo = null;
    target.etRegisterPhone = null;
    target.etRegisterCaptchas = null;
    target.tvRegisterCaptchas = null;
    target.tvRegisterVoice = null;

    // Detaching the listeners stops a late click from reaching a fragment whose view fields are
    // already null.
    viewUserRegisterLogin.setOnClickListener(null);
    viewUserRegisterLogin = null;
    viewPhoneNo.setOnClickListener(null);
    viewPhoneNo = null;
    viewPhoneNoIcon.setOnClickListener(null);
    viewPhoneNoIcon = null;
    viewRegisterCaptchas.setOnClickListener(null);
    viewRegisterCaptchas = null;
    viewRegisterVoice.setOnClickListener(null);
    viewRegisterVoice = null;
  }
}
