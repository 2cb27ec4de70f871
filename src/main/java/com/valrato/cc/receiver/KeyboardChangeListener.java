package com.valrato.cc.receiver;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes on an activity, judged from how much of the window
 * the visible area leaves uncovered at the bottom.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener listener;
    private boolean showing;

    /**
     * Only listens when the activity has a content view; without one, onGlobalLayout() is never
     * called.
     */
    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = contentView.getRootView().getHeight();
        // The root height includes the area behind the keyboard. For example, a root of 1920 with
        // the visible bottom at 1100 gives 820 px.
        int keyboardHeight = screenHeight - visible.bottom;
        // Less than a sixth of the screen hidden is taken as the navigation bar, not a keyboard.
        boolean show = keyboardHeight > screenHeight / 6;
        // Only changes are reported. showing starts false, so a first layout with no keyboard
        // reports nothing.
        if (show != showing) {
            showing = show;
            if (listener != null) {
                // Closing always reports height 0.
                listener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }
}
