/*
 * Fans a fatal error out to each registered callback in registration order.
 */
package com.ixnefen.transcoder.utils;

import com.ixnefen.transcoder.TranscoderCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a fatal transcoder error to every registered ErrorCallback.
 */
public class ErrorDispatcher implements TranscoderCallbacks.ErrorCallback {
    /**
     * Copy-on-write, so callbacks can be added or cleared during a dispatch; each dispatch sees
     * the list as it was when it began. A callback added twice is called twice.
     */
    private final CopyOnWriteArrayList<TranscoderCallbacks.ErrorCallback> callbacks = new CopyOnWriteArrayList<>();

    public void add(TranscoderCallbacks.ErrorCallback callback) {
        callbacks.add(callback);
    }

    public void clear() {
        callbacks.clear();
    }

    @Override
    public void onFatalError2(int error) {
        for (TranscoderCallbacks.ErrorCallback callback : callbacks) {
            callback.onFatalError2(error);
        }
    }
}
