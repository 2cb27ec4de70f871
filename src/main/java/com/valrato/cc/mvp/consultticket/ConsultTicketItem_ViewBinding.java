/*
 * Connects a ConsultTicketItem to its row view. The constructor finds the four text views in the
 * given source view and stores them in the item's fields, and unbind sets them back to null, so
 * the item's handleData can only work between the two calls.
 */
package com.valrato.cc.mvp.consultticket;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrato.cc5.R;

public class ConsultTicketItem_ViewBinding implements Unbinder {
    private ConsultTicketItem target;

    @UiThread
    public ConsultTicketItem_ViewBinding(ConsultTicketItem target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type makes the call throw,
        // and the quoted field name appears in the message.
        target.mTvConsultTicketTitle = Utils.findRequiredViewAsType(source, R.id.tv_consult_ticket_title, "field 'mTvConsultTicketTitle'", TextView.class);
        target.mTvConsultTicketUseRules = Utils.findRequiredViewAsType(source, R.id.tv_consult_ticket_use_rules, "field 'mTvConsultTicketUseRules'", TextView.class);
        target.mTvConsultTicketUseTime = Utils.findRequiredViewAsType(source, R.id.tv_consult_ticket_use_time, "field 'mTvConsultTicketUseTime'", TextView.class);
        target.mTvConsultTicketAvailableOrNot = Utils.findRequiredViewAsType(source, R.id.tv_consult_ticket_available_or_not, "field 'mTvConsultTicketAvailableOrNot'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConsultTicketItem target = this.target;
        // The target is nulled right after this check, so a second unbind call fails here instead
        // of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvConsultTicketTitle = null;
        target.mTvConsultTicketUseRules = null;
        target.mTvConsultTicketUseTime = null;
        target.mTvConsultTicketAvailableOrNot = null;
    }
}
