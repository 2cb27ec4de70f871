/*
 * Owns one lazily created Transcoder and at most one push on it. The first startPush creates the
 * transcoder, starts capture and notifies rsTransport, then adds a streaming output for the URL.
 * stopPush removes that output. release stops the push and capture, then destroys the transcoder,
 * with rsTransport told when destruction completes. Methods that change state synchronize on the
 * wrapper, while volatile fields let the getters and isPushing read without the lock.
 */
package com.ixnefen.pi_iroom.impl;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.TranscoderApi;
import com.ixnefen.pi_iroom.core.PeerBase;
import com.ixnefen.pi_iroom.data.PIiRoomConfig;
import com.ixnefen.transcoder.StreamingParam;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.utils.PslId;

import java.util.concurrent.Future;

/**
 * The peer's transcoder: created on the first push (capture starts then), pushing the configured
 * streaming param to the room server's push URL.
 */
public class TranscoderWrapper implements TranscoderApi {
    private static final String TAG = "TranscoderWrapper";
    private final Logger logger;
    private final PIiRoomConfig roomConfig;
    private final PeerBase.RsTransport rsTransport;
    private final Context context;
    /**
     * Replaced rather than mutated by updateSinkFormat; volatile so getConfig sees the latest
     * value without locking.
     */
    private volatile PIiLiveConfig config;
    private volatile Transcoder transcoder;
    /**
     * Handle from addStreaming for the current push, and PslId.INVALID whenever nothing is pushed.
     */
    private volatile Future<Integer> pushId = PslId.INVALID;
    private volatile String pushUrl;
    /**
     * Remembered so that a transcoder created later can still be attached to the view.
     */
    private FrameLayout previewView;

    public TranscoderWrapper(Logger logger, PIiRoomConfig roomConfig, PIiLiveConfig config, PeerBase.RsTransport rsTransport,
                         Context context) {
        this.logger = logger;
        this.roomConfig = roomConfig;
        this.config = config;
        this.rsTransport = rsTransport;
        this.context = context;
    }

    public PIiLiveConfig getConfig() {
        return config;
    }

    public Transcoder getTranscoder() {
        return transcoder;
    }

    public synchronized void updateSinkFormat(TranscoderConfigV2.SinkFormat sinkFormat) {
        config = config.toBuilder().streamingParam(sinkFormat.toStreamingParam()).build();
        // An active push is restarted so the new streaming param takes effect. The URL is saved
        // first because stopPush clears pushUrl.
        if (pushUrl != null) {
            String url = pushUrl;
            stopPush();
            startPush(url);
        }
    }

    public synchronized void setPreviewView(FrameLayout previewView) {
        this.previewView = previewView;
        if (transcoder != null && previewView != null) {
            transcoder.setPreviewParentView(previewView);
        }
    }

    public void switchCamera(int cameraId, int width, int height) {
        // The field is read once, so a concurrent release cannot null it between the check and the
        // call. Before the first push nothing happens.
        Transcoder t = transcoder;
        if (t != null) {
            t.switchCamera(cameraId);
        }
    }

    private synchronized Transcoder ensureTranscoder() {
        if (transcoder == null) {
            PIiLiveConfig c = config;
            // A configured external video source takes precedence; otherwise the transcoder is
            // built with the frame preprocessor.
            transcoder = c.externalVideoSource() != null
                    ? Transcoder.getTranscoder(context, c.externalVideoSource())
                    : Transcoder.getTranscoder(context, c.framePreprocessor());
            if (previewView != null) {
                transcoder.setPreviewParentView(previewView);
            }
            if (c.previewCallback() != null) {
                transcoder.addPreviewCallback(c.previewCallback());
            }
            // The config value is multiplied by 1000, so 10 is passed as 10000.
            transcoder.setPushFailTimeout(roomConfig.pushFailTimeout() * 1000);
            transcoder.startCapture(c.mode(), c.captureParam());
            rsTransport.onTranscoderCreated();
        }
        return transcoder;
    }

    @Override
    public synchronized void startPush(String url) {
        // Pushing the same URL again does nothing. A different URL replaces the current push, so
        // at most one push is ever active.
        if (url.equals(pushUrl)) {
            return;
        }
        if (pushUrl != null) {
            stopPush();
        }
        Transcoder t = ensureTranscoder();
        // Copies the configured streaming param with only its URL set to the target.
        StreamingParam param = config.streamingParam().toBuilder().url(url).build();
        pushId = t.addStreaming(config.mode(), param);
        pushUrl = url;
        logger.s(TAG, "startPush " + url);
    }

    @Override
    public synchronized void stopPush() {
        if (transcoder != null && pushUrl != null) {
            transcoder.removeStreaming(pushId, 0);
            logger.s(TAG, "stopPush " + pushUrl);
        }
        // Cleared even when there is no transcoder, so isPushing is false after any stopPush.
        pushUrl = null;
        pushId = PslId.INVALID;
    }

    @Override
    public boolean isPushing() {
        return pushUrl != null;
    }

    @Override
    public synchronized void setBackground(boolean background, int backgroundBehavior) {
        // Before the first push there is no transcoder, so there is nothing to move to the
        // background or foreground.
        if (transcoder == null) {
            return;
        }
        if (background) {
            transcoder.setToBackground(backgroundBehavior);
        } else {
            transcoder.setToForeground(true);
        }
    }

    @Override
    public synchronized void release() {
        stopPush();
        if (transcoder != null) {
            Transcoder t = transcoder;
            // The field is cleared before capture stops, so later calls see no transcoder and a
            // new push would create a fresh one.
            transcoder = null;
            t.stopCapture();
            // rsTransport learns of the destruction through this callback, the counterpart of
            // onTranscoderCreated in ensureTranscoder.
            t.destroy(rsTransport::onTranscoderDestroyed);
        }
    }
}
