package com.valrato.cc.view;

import android.content.Context;
import android.view.View;

/**
 * A tip with two buttons; the tip text is set when there is something to tell (see
 * setTipContent), the buttons once.
 */
public class TipDialog2 {

    private final MessageDialog dialog;

    public TipDialog2(Context context) {
        // The title is fixed when the dialog is built; only the content changes afterwards.
        dialog = new MessageDialog(context).setTitle("提示");
    }

    public TipDialog2 setTipContent(String content) {
        dialog.setMessage(content);
        return this;
    }

    public TipDialog2 setPositiveButton(String text, View.OnClickListener listener) {
        dialog.setNegativeButton(text, listener);
        return this;
    }

    public TipDialog2 setNegativeButton(String text, View.OnClickListener listener) {
        dialog.setPositiveButton(text, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Lets callers check whether the dialog is already showing before they show it again.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }
}
