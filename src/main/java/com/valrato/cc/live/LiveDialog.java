/*
 * Wraps a focusable popup, sized to its content and centered in the window, that holds a message,
 * one action and a close icon. The constructor fills both texts and wires both controls. show
 * places the popup in the middle of the parent's window, and isShowing and dismiss let the owner
 * check it or close it. Tapping the action dismisses the popup and then runs the optional
 * listener. Tapping the close icon only dismisses.
 */
package com.valrato.cc.live;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrato.cc5.R;

/**
 * A prompt in the middle of the live room with one action (e.g. "关注主播") and a close button;
 * the action runs and the prompt closes.
 */
public class LiveDialog {

    private final PopupWindow popup;

    public LiveDialog(Context context, String message, String action, final View.OnClickListener onAction) {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_live_dialog, null);
        ((TextView) content.findViewById(R.id.tv_live_dialog_message)).setText(message);
        TextView actionView = (TextView) content.findViewById(R.id.tv_live_dialog_action);
        actionView.setText(action);
        // The final true makes the window focusable, so it takes key and touch input while shown.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // With a null onAction, the action button behaves like the close icon.
                if (onAction != null) {
                    onAction.onClick(v);
                }
            }
        });
        ((ImageView) content.findViewById(R.id.iv_live_dialog_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    public void show(View parent) {
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
