/*
 * Wires MyConsultTicketActivity to its views. The constructors find the title, list and refresh
 * layout by id and store them in the activity's fields, and attach a listener on the back area
 * that calls the activity's onClick. unbind undoes both and can run only once.
 */
package com.valrato.cc.mvp.consultticket;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrato.cc.base.recyclerview.SwipeRefreshWithLoadMoreLayout2;
import com.valrato.cc5.R;

public class MyConsultTicketActivity_ViewBinding implements Unbinder {
    private MyConsultTicketActivity target;

    private View backView;

    @UiThread
    public MyConsultTicketActivity_ViewBinding(MyConsultTicketActivity target) {
        // Without an explicit source, the window's decor view is searched, so the activity's
        // content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyConsultTicketActivity_ViewBinding(final MyConsultTicketActivity target, View source) {
        this.target = target;

        View view;
        target.mTvAppTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_title, "field 'mTvAppTitle'", TextView.class);
        target.mRlvMyConsultTicket = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRlvMyConsultTicket'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshWithLoadMoreLayout2.class);
        view = Utils.findRequiredView(source, R.id.ll_app_back, "method 'onClick'");
        // The back view is kept here because the activity has no field for it, and unbind needs it
        // to detach the listener.
        backView = view;
        // The debouncing listener ignores clicks that follow another one too closely, so a quick
        // double tap causes a single back press.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyConsultTicketActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvAppTitle = null;
        target.mRlvMyConsultTicket = null;
        target.mRefreshLayout = null;

        // Removing the listener stops later clicks from reaching onClick on an activity whose
        // bindings are cleared.
        backView.setOnClickListener(null);
        backView = null;
    }
}
