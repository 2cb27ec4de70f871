package com.ixnefen.pi_iroom.api;

/**
 * Platform log sink of the shared room code: s for severe (info) lines, e for errors.
 */
public interface Logger {
    void s(String tag, String msg);

    /**
     * PeerBase logs calls made after release through e.
     */
    void e(String tag, String msg);
}
