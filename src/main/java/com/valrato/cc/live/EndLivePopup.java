/*
 * Builds a full-width popup anchored to the bottom of the window that offers two ways out of a
 * live room, each backed by a click listener from the caller. The constructor inflates the layout,
 * puts the host name into the message and wires both buttons. show places the popup, while
 * isShowing and dismiss let the owner check it or close it. Both button handlers dismiss the popup
 * before they call the caller's listener.
 */
package com.valrato.cc.live;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrato.cc5.R;

/**
 * Shown when a viewer who does not follow the host leaves the room: follow and leave, or just
 * leave. Either way the popup closes before its action runs.
 */
public class EndLivePopup {

    private final PopupWindow popup;

    public EndLivePopup(Context context, String hostName, final View.OnClickListener onFollowAndLeave,
                        final View.OnClickListener onLeave) {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_end_live, null);
        ((TextView) content.findViewById(R.id.tv_end_live_message)).setText("关注" + hostName + "，下次开播第一时间通知你");
        // The final true makes the window focusable, so it takes back-key and touch input while it
        // is open; outside touches are enabled on the next line.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        ((TextView) content.findViewById(R.id.tv_end_live_follow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Neither listener is checked for null here, so callers must pass both.
                onFollowAndLeave.onClick(v);
            }
        });
        ((TextView) content.findViewById(R.id.tv_end_live_leave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                onLeave.onClick(v);
            }
        });
    }

    public void show(View parent) {
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
