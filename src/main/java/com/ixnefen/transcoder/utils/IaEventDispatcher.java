/*
 * Forwards each interaction event key to every registered callback, in registration order.
 */
package com.ixnefen.transcoder.utils;

import com.ixnefen.transcoder.TranscoderCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands interaction (IA) events of the stream to every registered IAEventCallback.
 */
public class IaEventDispatcher implements TranscoderCallbacks.IAEventCallback {
    /**
     * Copy-on-write, so a callback can be registered during a dispatch and the running dispatch
     * keeps its snapshot. Callbacks cannot be removed.
     */
    private final CopyOnWriteArrayList<TranscoderCallbacks.IAEventCallback> callbacks = new CopyOnWriteArrayList<>();

    public void add(TranscoderCallbacks.IAEventCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onIAEvent(String key) {
        for (TranscoderCallbacks.IAEventCallback callback : callbacks) {
            callback.onIAEvent(key);
        }
    }
}
