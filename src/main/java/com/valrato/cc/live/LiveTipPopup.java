/*
 * Shows a text tip in a popup that is not focusable, placed relative to an anchor view, and closes
 * it after SHOW_MS. The TextView and the PopupWindow are created once and reused, so each show
 * replaces the previous tip's text and position.
 */
package com.valrato.cc.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short tip shown above a view of the live room for 3 seconds.
 */
public class LiveTipPopup {

    private static final long SHOW_MS = 3000;

    private final PopupWindow popup;
    private final TextView text;

    public LiveTipPopup(Context context) {
        text = new TextView(context);
        // Converts 8dp to pixels. At density 2 this gives 16px at the sides and 8px at top and
        // bottom.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setTextColor(0xFFFFFFFF);
        // An alpha of 0xB3 is about 70% opaque black behind the white text.
        text.setBackgroundColor(0xB3000000);
        // The final false keeps the window from taking focus, so keys and touches go on reaching
        // the room.
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void show(final View anchor, String tip) {
        text.setText(tip);
        if (popup.isShowing()) {
            // Dismissing and showing again moves the popup to the new anchor and re-measures it
            // for the new text.
            popup.dismiss();
        }
        // Dropdown placement starts below the anchor, and minus twice its height moves it up. A
        // 40px anchor puts the tip's top 40px above the anchor's top.
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
        // Runs on the anchor's message queue and dismisses only if the popup is still up.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }, SHOW_MS);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
