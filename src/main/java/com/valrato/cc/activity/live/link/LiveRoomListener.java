package com.valrato.cc.activity.live.link;

/**
 * What the live room screen hears back from the link client.
 */
public interface LiveRoomListener {
    /**
     * Answer to this user's mic request: 0 granted, -1 another user took the slot, 601 refused.
     */
    void onApplyLinkMikeResult(int status);

    /** The mic link was hung up by the other side. */
    void onHangupLine();

    /** The stream can not go on (kicked, room closed); the room screen should close. */
    void willCloseRoomActivity();
}
