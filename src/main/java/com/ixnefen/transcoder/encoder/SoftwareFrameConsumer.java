/*
 * Emits a placeholder encoded frame for each capture frame instead of compressing anything.
 * onFrame and subclasses feed emit, which applies the frame throttle, decides key frames and hands
 * an empty or caller-given payload to the listener. start, pause and stop drive the started flag
 * that gates onFrame. Bitrate, frame rate and key interval changes are recorded locally and
 * forwarded to whatever encoder control is set, until release drops it.
 */
package com.ixnefen.transcoder.encoder;

import android.view.Surface;

import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.TranscoderCallbacks;

/**
 * Frame consumer without a codec: every frame the throttle lets through while running goes to the
 * listener as one encoded frame (key frame when one was requested, or every key interval). Bitrate,
 * frame rate and key frame requests are passed on to the app's encoder control, if any.
 */
public class SoftwareFrameConsumer extends SecondaryFrameConsumer {
    private volatile boolean started;
    /**
     * Starts true, so the first frame the throttle lets through is marked as a key frame.
     */
    private volatile boolean keyFrameRequested = true;
    private volatile TranscoderCallbacks.VideoEncoderControl encoderControl;
    protected long frames;
    /**
     * Zero until the first key frame, so with a positive interval the first emitted frame
     * qualifies anyway.
     */
    private long lastKeyFrameMs;

    public SoftwareFrameConsumer(Config config) {
        this(config, null);
    }

    protected SoftwareFrameConsumer(Config config, EncoderSupport.Listener listener) {
        super(config, listener);
        bitrate = config.getBitrate();
        bitrateMode = config.getBitrateMode();
        fpsLimit = config.getFps();
        // Seconds to milliseconds, rounded: 2.5 s becomes 2500 ms; 0 turns off periodic key
        // frames.
        keyFrameInterval = Math.round(config.getKeyIntervalSec() * 1000);
    }

    public void setVideoEncoderControl(TranscoderCallbacks.VideoEncoderControl control) {
        encoderControl = control;
    }

    @Override
    public void start(boolean mediaStarted) {
        started = mediaStarted;
        setRunning(mediaStarted);
    }

    @Override
    public void pause() {
        started = false;
        setRunning(false);
    }

    @Override
    public void stop() {
        // Gates new frames first, then tells the listener the stream has ended.
        pause();
        if (listener != null) {
            listener.onEos();
        }
    }

    @Override
    public void release(int cleanUpStatus) {
        pause();
        // Afterwards, bitrate, frame rate and key frame changes are only kept locally.
        encoderControl = null;
    }

    @Override
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
        // Read once into a local so a concurrent release cannot null it between the check and the
        // call.
        TranscoderCallbacks.VideoEncoderControl control = encoderControl;
        if (control != null) {
            control.changeBitRate(bitrate);
        }
    }

    @Override
    public void setFrameRate(int fps) {
        super.setFrameRate(fps);
        // fpsLimit sets the per-frame duration that emit reports.
        fpsLimit = fps;
        TranscoderCallbacks.VideoEncoderControl control = encoderControl;
        if (control != null) {
            control.changeFps(fps);
        }
    }

    @Override
    public void onKeyIntervalChanged(float interval) {
        keyFrameInterval = Math.round(interval * 1000);
    }

    @Override
    public void requestKeyFrame() {
        keyFrameRequested = true;
        TranscoderCallbacks.VideoEncoderControl control = encoderControl;
        if (control != null) {
            control.requestKeyFrame();
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!started) {
            return;
        }
        // Nanoseconds to microseconds; the frame's pixels are not passed on, only an empty payload
        // carrying its time.
        long ptsUs = frame.getTimestampNs() / 1000;
        emit(new byte[0], 0, ptsUs);
    }

    /**
     * Hands one frame to the listener if the throttle lets it through.
     */
    protected void emit(byte[] data, int length, long ptsUs) {
        long nowMs = System.currentTimeMillis();
        // Without a listener the throttle is not consulted, so its last-frame time does not
        // advance.
        if (listener == null || !frameThrottle.allow(nowMs)) {
            return;
        }
        // A pending request forces a key frame; otherwise, with a 2000 ms interval, a frame 2100
        // ms after the last key frame is one. A request made while frames are being throttled
        // waits for the next frame let through.
        boolean key = keyFrameRequested || keyFrameInterval > 0 && nowMs - lastKeyFrameMs >= keyFrameInterval;
        if (key) {
            keyFrameRequested = false;
            lastKeyFrameMs = nowMs;
        }
        frames++;
        // Duration is one frame at fpsLimit in microseconds: 30 fps gives 33333, and fps 0 or
        // below is treated as 1, giving 1000000. The pts is also passed as dts.
        listener.onEncodedFrame(data, length, key, ptsUs, 1_000_000L / Math.max(1, fpsLimit), ptsUs);
    }

    @Override
    public void drainEncoder() {
    }

    @Override
    public Surface getEncoderSurface() {
        return null;
    }
}
