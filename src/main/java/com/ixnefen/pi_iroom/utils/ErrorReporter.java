package com.ixnefen.pi_iroom.utils;

/**
 * Where the peer reports its errors (codes are PIiRoomShared.ERR_*).
 */
public interface ErrorReporter {
    /**
     * extra may be null; PeerErrorHandler logs it and forwards it unchanged.
     */
    void onError(int code, String extra);
}
