/*
 * Builds a rounded white message dialog in code from the settings gathered by CustomDialogBuilder.
 * create() lays out the message, an optional divider line and a row of one or two pill-shaped
 * buttons, then returns the dialog without showing it. The builder's setters only record resource
 * ids, colours and listeners, so a later setter for the same button replaces the earlier one. Each
 * button either runs its listener or, when none was given, dismisses the dialog.
 */
package com.valrato.cc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with one or two buttons, built with CustomDialogBuilder: a message, an optional
 * line between message and buttons, and blue or white buttons.
 */
public class CustomDialog extends Dialog {

    /**
     * Fill colour of blue buttons, and text and border colour of white ones.
     */
    private static final int BLUE = Color.parseColor("#3E97F3");

    public CustomDialog(Context context) {
        super(context);
        // Has to run before create() calls setContentView; without it the window keeps a title bar
        // above the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class CustomDialogBuilder {
        private final Context context;
        private int messageId;
        private int leftTextId;
        private int rightTextId;
        private boolean leftBlue;
        private boolean rightBlue;
        /**
         * Set only by setOnlyOneBlueButton and never cleared; while true, create() adds only the
         * left button.
         */
        private boolean onlyOne;
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;
        private boolean lineVisible;
        /**
         * Defaults to true, so a tap outside closes the dialog unless
         * setTouchOutsideCanceld(false) is called.
         */
        private boolean touchOutsideCancel = true;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        /** A single blue button across the whole width. */
        public CustomDialogBuilder setOnlyOneBlueButton(int textId, View.OnClickListener listener) {
            onlyOne = true;
            leftTextId = textId;
            leftBlue = true;
            leftListener = listener;
            return this;
        }

        public CustomDialogBuilder setLeftBlueButton(int textId, View.OnClickListener listener) {
            leftTextId = textId;
            leftBlue = true;
            leftListener = listener;
            return this;
        }

        public CustomDialogBuilder setRightBlueButton(int textId, View.OnClickListener listener) {
            rightTextId = textId;
            rightBlue = true;
            rightListener = listener;
            return this;
        }

        public CustomDialogBuilder setRightWhiteButton(int textId, View.OnClickListener listener) {
            rightTextId = textId;
            rightBlue = false;
            rightListener = listener;
            return this;
        }

        /** Shows a line between the message and the buttons. */
        public CustomDialogBuilder setLineVisible(boolean visible) {
            lineVisible = visible;
            return this;
        }

        public CustomDialogBuilder setTouchOutsideCanceld(boolean cancel) {
            touchOutsideCancel = cancel;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Sizes are given in dp and turned into pixels here: with density 2, pad is 32 px and
            // the 270 dp minimum width becomes 540 px.
            int pad = (int) (16 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setMinimumWidth((int) (270 * density));
            root.setBackground(shape(Color.WHITE, 8 * density, 0));

            TextView message = new TextView(context);
            message.setGravity(Gravity.CENTER);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            message.setTextColor(Color.parseColor("#222222"));
            message.setPadding(pad, pad * 2, pad, pad * 2);
            // 0 is never a valid resource id, so it marks an unset message and the text stays
            // empty.
            if (messageId != 0) {
                message.setText(messageId);
            }
            root.addView(message);

            if (lineVisible) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setPadding(pad, pad / 2, pad, pad);
            int height = (int) (40 * density);
            // Both buttons get width 0 and weight 1, so they split the row equally, and the right
            // one is offset by pad. With onlyOne the left button alone fills the row. If no right
            // setter was called, the right button still shows, white and without text, and closes
            // the dialog on tap.
            buttons.addView(button(dialog, leftTextId, leftBlue, leftListener, density), weighted(height, 0));
            if (!onlyOne) {
                buttons.addView(button(dialog, rightTextId, rightBlue, rightListener, density), weighted(height, pad));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(touchOutsideCancel);
            if (dialog.getWindow() != null) {
                // Makes the default window frame transparent so only the rounded background of
                // root is seen.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return dialog;
        }

        private static LinearLayout.LayoutParams weighted(int height, int leftMargin) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
            params.leftMargin = leftMargin;
            return params;
        }

        private TextView button(final Dialog dialog, int textId, boolean blue, final View.OnClickListener listener,
                float density) {
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (textId != 0) {
                button.setText(textId);
            }
            button.setTextColor(blue ? Color.WHITE : BLUE);
            // A 20 dp radius on a 40 dp tall button rounds its ends into half circles; white
            // buttons also get a blue border.
            button.setBackground(shape(blue ? BLUE : Color.WHITE, 20 * density, blue ? 0 : BLUE));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener replaces dismissal, so it must close the dialog itself if
                    // the dialog should close.
                    if (listener != null) {
                        listener.onClick(v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }

        private static GradientDrawable shape(int color, float radius, int strokeColor) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(radius);
            // A stroke colour of 0 means no border, which is why blue buttons pass 0.
            if (strokeColor != 0) {
                drawable.setStroke(2, strokeColor);
            }
            return drawable;
        }
    }
}
