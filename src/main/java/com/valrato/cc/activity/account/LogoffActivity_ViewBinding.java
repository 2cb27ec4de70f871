/*
 * Wires LogoffActivity's views: the constructor finds the checkbox and two buttons under a root
 * view, stores them in the activity's fields and sends clicks on both buttons to onViewClicked.
 * unbind undoes all of this, and a second call throws. The one-argument constructor uses the
 * window's decor view as the root, so the layout must already be set.
 */
package com.valrato.cc.activity.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class LogoffActivity_ViewBinding implements Unbinder {
    private LogoffActivity target;

    /**
     * Kept so unbind can detach the click listeners it added.
     */
    private View ivNoView;
    private View tvYesView;

    @UiThread
    public LogoffActivity_ViewBinding(LogoffActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LogoffActivity_ViewBinding(final LogoffActivity target, View source) {
        this.target = target;

        // A required lookup fails with the given field description when the id is absent or has
        // the wrong type.
        target.cbIsCheck = Utils.findRequiredViewAsType(source, R.id.cb_is_check, "field 'cbIsCheck'", CheckBox.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_no, "field 'ivNo' and method 'onViewClicked'");
        target.ivNo = Utils.castView(view, R.id.iv_no, "field 'ivNo'", ImageView.class);
        ivNoView = view;
        // The debouncing listener suppresses rapid repeat clicks, so a double tap on confirm does
        // not send two logoff requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_yes, "field 'tvYes' and method 'onViewClicked'");
        target.tvYes = Utils.castView(view, R.id.tv_yes, "field 'tvYes'", TextView.class);
        tvYesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LogoffActivity target = this.target;
        // Nulling target first makes any later unbind hit this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cbIsCheck = null;
        target.ivNo = null;
        target.tvYes = null;

        // Clearing the listeners drops their captured reference to the activity.
        ivNoView.setOnClickListener(null);
        ivNoView = null;
        tvYesView.setOnClickListener(null);
        tvYesView = null;
    }
}
