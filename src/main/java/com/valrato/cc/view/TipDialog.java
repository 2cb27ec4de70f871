package com.valrato.cc.view;

import android.content.Context;
import android.view.View;

/**
 * A notice with a title, a text and its buttons; with singleButton only the positive one shows.
 * The button listener decides when the dialog closes.
 */
public class TipDialog {

    private final MessageDialog dialog;
    private final boolean singleButton;

    /**
     * singleButton is fixed here and passed along every time a positive button is set.
     */
    public TipDialog(Context context, boolean singleButton) {
        this.dialog = new MessageDialog(context);
        this.singleButton = singleButton;
    }

    public TipDialog setTipTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public TipDialog setTipContent(String content) {
        dialog.setMessage(content);
        return this;
    }

    public TipDialog setPositiveButton(String text, View.OnClickListener listener) {
        // Dismissing is left to the listener; the dialog is not closed here.
        dialog.setPositiveButton(text, singleButton, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
