// Stand-in for Tencent's qcload player SDK (com.tencent.qcload.playersdk, not served by any registry): the player's state callbacks.
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {
    void onError(Exception ex);

    /** 1 preparing, 2 playing, 3 paused, 4 ended. */
    void onStateChanged(int newState);
}
