/*
 * Relays capture status, network status, streaming events and delay warnings to each registered
 * callback in registration order, with the same arguments it received.
 */
package com.ixnefen.transcoder.utils;

import com.ixnefen.transcoder.TranscoderCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands streaming status changes to every registered StatusCallback.
 */
public class StatusDispatcher implements TranscoderCallbacks.StatusCallback {
    /**
     * Copy-on-write, so callbacks can be added or cleared while a dispatch runs; that dispatch
     * still reaches the callbacks present when it began.
     */
    private final CopyOnWriteArrayList<TranscoderCallbacks.StatusCallback> callbacks = new CopyOnWriteArrayList<>();

    public void add(TranscoderCallbacks.StatusCallback callback) {
        callbacks.add(callback);
    }

    public void clear() {
        // After clearing, status changes reach nobody until a callback is added again.
        callbacks.clear();
    }

    @Override
    public void onCaptureStatusChanged(int captureType, int status) {
        // A callback that throws stops the callbacks after it from being notified, and the
        // exception reaches the caller.
        for (TranscoderCallbacks.StatusCallback callback : callbacks) {
            callback.onCaptureStatusChanged(captureType, status);
        }
    }

    @Override
    public void onNetworkStatusChanged(int captureType, int status) {
        for (TranscoderCallbacks.StatusCallback callback : callbacks) {
            callback.onNetworkStatusChanged(captureType, status);
        }
    }

    @Override
    public void onStreamingEvent(int captureType, int event) {
        for (TranscoderCallbacks.StatusCallback callback : callbacks) {
            callback.onStreamingEvent(captureType, event);
        }
    }

    @Override
    public void onDelayTooLarge(int captureType, int ms) {
        for (TranscoderCallbacks.StatusCallback callback : callbacks) {
            callback.onDelayTooLarge(captureType, ms);
        }
    }
}
