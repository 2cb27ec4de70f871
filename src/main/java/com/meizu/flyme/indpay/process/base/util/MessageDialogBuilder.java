/*
 * Chained setters collect a title and two button listeners; show() then builds and displays an
 * AlertDialog with the platform OK and Cancel labels.
 */
package com.meizu.flyme.indpay.process.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no dialog: title, an OK and a Cancel button.
 */
public class MessageDialogBuilder {
    private Context context;
    private String title;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * The constructor is private, so instances come only from from().
     */
    private MessageDialogBuilder(Context context) {
        this.context = context;
    }

    public static MessageDialogBuilder from(Context context) {
        return new MessageDialogBuilder(context);
    }

    public MessageDialogBuilder setOkButton(DialogInterface.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialogBuilder setCancelButton(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public MessageDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * A listener left unset is passed as null, and that button then only closes the dialog. show()
     * can run again to open another dialog with the same settings.
     */
    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
