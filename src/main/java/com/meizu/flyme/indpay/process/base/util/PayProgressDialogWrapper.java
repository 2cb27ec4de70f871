/*
 * onStart records the step's control and whether it may be canceled, then shows one LoadingDialog
 * that is created on first use; onFinish clears both and dismisses it. A back-key cancel goes
 * through cancelPayProcess, which finishes first and then tells the control to cancel. The same
 * dialog is reused across steps.
 */
package com.meizu.flyme.indpay.process.base.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.meizu.common.app.LoadingDialog;
import com.meizu.pay.channel.thirdparty.IPayProcess;
import com.meizu.pay.channel.thirdparty.IPayProcessControl;

/**
 * Shows a loading dialog while a pay step runs; canceling it (back key) cancels the step when the
 * step allows that.
 */
public class PayProgressDialogWrapper implements IPayProcess {
    private Activity activity;
    private LoadingDialog dialog;
    private IPayProcessControl control;
    private boolean cancelable;
    private boolean waiting;

    public PayProgressDialogWrapper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(IPayProcessControl control, boolean cancelable) {
        this.control = control;
        this.cancelable = cancelable;
        waiting = true;
        // waiting is already set, so isWaiting reports the step even though no dialog appears for
        // a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancelPayProcess();
                }
            });
        }
        // Set on every start, since a reused dialog would otherwise keep the previous step's
        // setting.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        waiting = false;
        control = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isWaiting() {
        return waiting;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void cancelPayProcess() {
        // The control is copied first because onFinish clears the field; a second cancel then
        // finds null and only dismisses.
        IPayProcessControl c = control;
        onFinish();
        if (c != null) {
            c.cancelProcess();
        }
    }
}
