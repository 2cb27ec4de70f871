package com.ixnefen.pi_iroom.window;

import android.view.View;

/**
 * Android flavour of the window listener: adds the click and long-press of a window's view.
 */
public interface UserWindowUpdateListener extends UserWindowUpdateListenerShared {
    /**
     * Both methods pass the window's view along with the uid.
     */
    void onWindowClick(View view, String uid);

    void onWindowLongPress(View view, String uid);
}
