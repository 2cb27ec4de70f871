/*
 * Wraps a plain Dialog whose whole layout is built in the constructor: a title, a message, a
 * divider, and a button row of left button, 1 px divider and right button. Each button closes the
 * dialog until a setter installs a listener. The setters change these views in place and return
 * this, so they can be called before or after show(). setPositiveButton with onlyButton and
 * setNegativeButton both decide whether the right button and its divider show, so whichever is
 * called last wins.
 */
package com.valrato.cc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog: a title, a message and two buttons side by side, the positive one on the left.
 * The setters return the dialog so it can be built in one chain; a button whose listener is null
 * just closes the dialog, otherwise the listener decides (callers dismiss it themselves).
 */
public class MessageDialog {

    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final View buttonDivider;

    public MessageDialog(Context context) {
        dialog = new Dialog(context);
        // Has to come before setContentView below, or the window keeps a title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackground(background);
        // A 270 dp minimum width; with density 3 that is 810 px.
        root.setMinimumWidth((int) (270 * density));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad / 2, pad, 0);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // A 1 px line with a 16 dp gap above it separates the text from the buttons.
        lineParams.topMargin = pad;
        root.addView(line, lineParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        positiveButton = createButton(context, "#999999");
        negativeButton = createButton(context, "#3E97F3");
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        int height = (int) (48 * density);
        // Equal weights give each button half of the row, less the 1 px divider.
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, height, 1));
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, height));
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, height, 1));
        root.addView(buttons);

        // Default texts and closing listeners, so a dialog shown without any button setter still
        // has two working buttons.
        positiveButton.setText("取消");
        negativeButton.setText("确定");
        positiveButton.setOnClickListener(dismissListener());
        negativeButton.setOnClickListener(dismissListener());
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the rounded corners of root show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private static TextView createButton(Context context, String color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor(color));
        return button;
    }

    /**
     * A new listener on each call; it only closes the dialog.
     */
    private View.OnClickListener dismissListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
    }

    public MessageDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MessageDialog setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** An empty or null message hides the message line. */
    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        // TextUtils.isEmpty treats null and "" alike, so both hide the message line and remove its
        // space.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // A null listener restores plain closing. A given listener replaces it, so the dialog
        // stays open unless the listener dismisses it.
        positiveButton.setOnClickListener(listener == null ? dismissListener() : listener);
        return this;
    }

    /** With onlyButton true this is the dialog's single button. */
    public MessageDialog setPositiveButton(String text, boolean onlyButton, View.OnClickListener listener) {
        setPositiveButton(text, listener);
        // Hides the right button and its divider so the left button fills the row alone; false
        // shows them again.
        negativeButton.setVisibility(onlyButton ? View.GONE : View.VISIBLE);
        buttonDivider.setVisibility(onlyButton ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener == null ? dismissListener() : listener);
        // Always shows the right button and divider again, undoing an earlier onlyButton.
        negativeButton.setVisibility(View.VISIBLE);
        buttonDivider.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        // Forwards to Dialog; false also keeps the back key from closing it.
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Checked first, so calling this on a dialog that is not showing does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
