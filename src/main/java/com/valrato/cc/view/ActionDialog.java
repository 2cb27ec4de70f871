package com.valrato.cc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of up to three stacked action buttons (positive, middle, negative); each button shows
 * only once given a text.
 */
public class ActionDialog {

    private final Dialog dialog;
    private final TextView positiveButton;
    private final TextView middleButton;
    private final TextView negativeButton;

    public ActionDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setMinimumWidth((int) (260 * context.getResources().getDisplayMetrics().density));
        positiveButton = button(context, layout);
        middleButton = button(context, layout);
        negativeButton = button(context, layout);
        dialog.setContentView(layout);
    }

    private static TextView button(Context context, LinearLayout parent) {
        TextView button = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private static void set(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public ActionDialog setPositiveButton(String text, View.OnClickListener listener) {
        set(positiveButton, text, listener);
        return this;
    }

    public ActionDialog setNegativeButton(String text, View.OnClickListener listener) {
        set(negativeButton, text, listener);
        return this;
    }

    /** The middle button; hidden when visible is false. */
    public ActionDialog setMiddleButton(String text, boolean visible, View.OnClickListener listener) {
        set(middleButton, visible ? text : null, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
