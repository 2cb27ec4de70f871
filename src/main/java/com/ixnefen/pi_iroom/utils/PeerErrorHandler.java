/*
 * Error sink that logs the code and extra text first and then forwards both unchanged to the peer
 * callback; with a null callback the error is only logged.
 */
package com.ixnefen.pi_iroom.utils;

import com.ixnefen.pi_iroom.api.Logger;

/**
 * Logs each peer error and passes it on to the peer callback.
 */
public class PeerErrorHandler implements ErrorReporter {
    private static final String TAG = "PeerErrorHandler";
    private final Logger logger;
    private final PeerCallback callback;

    public PeerErrorHandler(Logger logger, PeerCallback callback) {
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String extra) {
        logger.e(TAG, "onError " + code + " " + extra);
        if (callback != null) {
            callback.onError(code, extra);
        }
    }
}
