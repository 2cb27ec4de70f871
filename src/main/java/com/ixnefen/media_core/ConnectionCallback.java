/*
 * Base class for receiving connection state reports; onConnState does nothing unless a subclass
 * overrides it.
 */
package com.ixnefen.media_core;

public abstract class ConnectionCallback {
    public void onConnState(long handle, int connState, long acks, long errs,
                            int videoDataRate, int audioDataRate, int videoFrameRate,
                            int minRTT, String connUrl) {}
}
