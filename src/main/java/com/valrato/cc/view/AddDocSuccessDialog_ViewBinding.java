/*
 * Connects AddDocSuccessDialog to its views. It looks up each annotated view in a source view,
 * assigns it to the dialog's field, and routes clicks on the close icon and the check button to
 * onViewClicked. ButterKnife.bind finds this class by the target's class name. unbind reverses the
 * setup: it clears the fields and removes the click listeners.
 */
package com.valrato.cc.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class AddDocSuccessDialog_ViewBinding implements Unbinder {
    private AddDocSuccessDialog target;

    private View viewBtnCheck;
    private View viewClose;

    @UiThread
    public AddDocSuccessDialog_ViewBinding(AddDocSuccessDialog target) {
        // Without an explicit source, the dialog window's decor view is used as the root for the
        // lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddDocSuccessDialog_ViewBinding(final AddDocSuccessDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has a different type, so a
        // layout change shows up at bind time.
        target.tvSuccessText = Utils.findRequiredViewAsType(source, R.id.tv_success_text, "field 'tvSuccessText'", TextView.class);
        target.tvDetails = Utils.findRequiredViewAsType(source, R.id.tv_details, "field 'tvDetails'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_btn_check, "field 'tvBtnCheck' and method 'onViewClicked'");
        target.tvBtnCheck = Utils.castView(view, R.id.tv_btn_check, "field 'tvBtnCheck'", TextView.class);
        viewBtnCheck = view;
        // The debouncing listener drops rapid repeat taps, so the button cannot start the chart
        // activity twice from one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.astroTag1 = Utils.findRequiredViewAsType(source, R.id.astro_tag1, "field 'astroTag1'", AstroTagViewForDialog.class);
        target.astroTag2 = Utils.findRequiredViewAsType(source, R.id.astro_tag2, "field 'astroTag2'", AstroTagViewForDialog.class);
        target.astroTag3 = Utils.findRequiredViewAsType(source, R.id.astro_tag3, "field 'astroTag3'", AstroTagViewForDialog.class);
        // The close icon has no field. It is looked up only so that its click listener can be
        // attached.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDocSuccessDialog target = this.target;
        // A second unbind throws, because target has already been cleared to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSuccessText = null;
        target.tvDetails = null;
        target.tvBtnCheck = null;
        target.astroTag1 = null;
        target.astroTag2 = null;
        target.astroTag3 = null;

        // Removing the listeners means the views no longer hold anonymous listeners that point at
        // the dialog.
        viewBtnCheck.setOnClickListener(null);
        viewBtnCheck = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
