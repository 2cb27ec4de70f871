/*
 * Connects the activity's annotated fields to views under a root view and forwards clicks from the
 * two eye icons and the finish button to onViewClicked. The constructor looks up each required
 * view by id and keeps the three clickable views so unbind can detach their listeners. unbind
 * clears the fields and listeners once, and a second call throws.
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

public class UserResetPasswordActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private UserResetPasswordActivity target;

    /**
     * The clickable views are kept separately because unbind nulls the activity's fields before it
     * detaches the listeners.
     */
    private View viewPasswordAgainVisible;
    private View viewPasswordVisible;
    private View viewPasswordFinish;

    @UiThread
    public UserResetPasswordActivity_ViewBinding(UserResetPasswordActivity target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserResetPasswordActivity_ViewBinding(final UserResetPasswordActivity target, View source) {
        this.target = target;

        View view;
        // ButterKnife's required lookup fails with an exception naming the field if the id is
        // absent or the view has another type, rather than leaving the field null.
        target.tvAppTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_title, "field 'tvAppTitle'", TextView.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_password_visible, "field 'ivPasswordVisible' and method 'onViewClicked'");
        target.ivPasswordVisible = Utils.castView(view, R.id.iv_password_visible, "field 'ivPasswordVisible'", ImageView.class);
        viewPasswordVisible = view;
        // ButterKnife's debouncing listener suppresses rapid repeat clicks and calls doClick for
        // accepted ones. All three views route to the same onViewClicked, which branches on the
        // view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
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
        view = Utils.findRequiredView(source, R.id.tv_password_finish, "field 'tvPasswordFinish' and method 'onViewClicked'");
        target.tvPasswordFinish = Utils.castView(view, R.id.tv_password_finish, "field 'tvPasswordFinish'", TextView.class);
        viewPasswordFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reads the target into a local before clearing the field, so the fields can still be
        // nulled after the binding is marked unbound.
        UserResetPasswordActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvAppTitle = null;
        target.etPassword = null;
        target.ivPasswordVisible = null;
        target.etPasswordAgain = null;
        target.ivPasswordAgainVisible = null;
        target.tvPasswordFinish = null;

        // Removing the listeners drops the anonymous classes' references to the activity held by
        // these views.
        viewPasswordVisible.setOnClickListener(null);
        viewPasswordVisible = null;
        viewPasswordAgainVisible.setOnClickListener(null);
        viewPasswordAgainVisible = null;
        viewPasswordFinish.setOnClickListener(null);
        viewPasswordFinish = null;

    }
}
