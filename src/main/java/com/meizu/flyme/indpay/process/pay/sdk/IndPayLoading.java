/*
 * Adapts LoadingDialog to IPayChannelLoading so payment channel code can show, relabel, make
 * cancelable and dismiss a progress dialog; each call forwards to the dialog made in the
 * constructor and does nothing if it is null.
 */
package com.meizu.flyme.indpay.process.pay.sdk;

import android.content.Context;

import com.meizu.common.app.LoadingDialog;
import com.meizu.pay_base_channel.IPayChannelLoading;

public class IndPayLoading implements IPayChannelLoading{

    private LoadingDialog dialog;

    public IndPayLoading(Context context) {
        dialog = new LoadingDialog(context);
    }

    @Override
    public void show() {
        if( dialog != null ){
            dialog.show();
        }
    }

    @Override
    public boolean isShowing() {
        // Reports false rather than failing when there is no dialog.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void setMessage(String msg) {
        if( dialog != null ){
            dialog.setMessage( msg );
        }
    }

    @Override
    public void dismiss() {
        if( dialog != null ){
            dialog.dismiss();
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        if( dialog != null ){
            dialog.setCancelable( cancelable );
        }
    }
}
