/*
 * Builds a popup in code: a half-transparent backdrop over the whole popup with a white 280dp card
 * centered on it, holding the info text and two equally wide buttons. A click only passes the
 * button's position to the listener; the popup does not close itself, so the listener decides what
 * happens next. setInfo can fill the text before or after showPopup centers the popup over the
 * parent's window.
 */
package com.valrato.cc.lesson.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shown when the free part of a lesson is over: a text (the price) and two buttons, "取消"
 * (position 0) and "购买" (position 1), reported to the listener.
 */
public class BuyDialog extends PopupWindow {

    public interface BuyDialogListener {
        void onClickListEvent(int position);
    }

    private final TextView infoText;
    private BuyDialogListener listener;

    /** width / height as for a PopupWindow (-1: match the screen). */
    public BuyDialog(Activity activity, int width, int height) {
        super(width, height);
        FrameLayout root = new FrameLayout(activity);
        // The root fills the popup's whole size, so this colour dims everything behind the card.
        root.setBackgroundColor(Color.parseColor("#80000000"));
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        int pad = dp(activity, 20);
        card.setPadding(pad, pad, pad, pad);
        infoText = new TextView(activity);
        infoText.setGravity(Gravity.CENTER);
        infoText.setTextColor(Color.parseColor("#333333"));
        card.addView(infoText);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setPadding(0, pad, 0, 0);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(button(activity, "取消", 0), new LinearLayout.LayoutParams(0, dp(activity, 40), 1));
        buttons.addView(button(activity, "购买", 1), new LinearLayout.LayoutParams(0, dp(activity, 40), 1));
        card.addView(buttons);
        root.addView(card, new FrameLayout.LayoutParams(dp(activity, 280), ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setContentView(root);
        // The root draws its own colour, so the popup's own background stays transparent.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable lets the popup take focus and key events such as back.
        setFocusable(true);
    }

    public void setListener(BuyDialogListener listener) {
        this.listener = listener;
    }

    public void setInfo(CharSequence info) {
        infoText.setText(info);
    }

    public void showPopup(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private TextView button(Activity activity, String text, final int position) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // Position 1, the buy button, gets the accent colour; position 0 stays grey.
        button.setTextColor(position == 1 ? Color.parseColor("#ff9933") : Color.parseColor("#666666"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setListener is called, clicks are ignored.
                if (listener != null) {
                    listener.onClickListEvent(position);
                }
            }
        });
        return button;
    }

    private static int dp(Activity activity, int value) {
        // Converts dp to pixels by the screen density and truncates, e.g. 20 dp at density 2.75
        // gives 55 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
