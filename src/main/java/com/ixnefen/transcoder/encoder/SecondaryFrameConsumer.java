/*
 * Base class for the per-codec consumers that take raw video frames and return encoded output
 * through an EncoderSupport.Listener. It holds an immutable Config plus volatile settings (output
 * size, input size, stream source id, EOS mark, running flag) that other threads may change while
 * frames are being encoded. A FrameThrottle is built from the configured frame rate, stored as
 * whole milliseconds per frame. Config is an AutoValue type built through ConfigBuilder, with two
 * factory presets that fill in only part of it.
 */
package com.ixnefen.transcoder.encoder;

import android.opengl.EGLContext;
import android.view.Surface;

import com.google.auto.value.AutoValue;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.utils.ThrottleLogger;

public abstract class SecondaryFrameConsumer {

    /**
     * Release-state codes passed to release(int). VideoEncoder passes STATE_RELEASE for each
     * release it makes.
     */
    public static final int STATE_RELEASE = 1;
    public static final int STATE_DESTROY = 2;

    public static final int MAX_FRAME_INTERVAL_MS = 125;
    public static final int THROTTLE_LOG_LIMIT = 25;

    protected final Config config;
    /**
     * Log throttle created with a limit of THROTTLE_LOG_LIMIT.
     */
    protected final ThrottleLogger logThrottle = new ThrottleLogger(THROTTLE_LOG_LIMIT);
    protected final EncoderSupport.Listener listener;
    protected volatile int outWidth;
    protected volatile int outHeight;
    /**
     * Records that markEos was called at all. The flag eos holds the value that was passed.
     */
    protected volatile boolean eosMarked;
    protected final FrameThrottle frameThrottle;
    protected volatile boolean eos;

    /**
     * -1 means setInputSize has not been called yet.
     */
    protected volatile int inputWidth = -1;
    protected volatile int inputHeight = -1;
    private volatile boolean running;
    protected volatile int bitrate;
    protected volatile int streamSourceId;
    protected volatile int bitrateMode;
    protected volatile int fpsLimit;
    protected volatile int keyFrameInterval;

    protected SecondaryFrameConsumer(Config config, EncoderSupport.Listener listener) {
        this.config = config;
        // The interval uses integer division: 30 fps gives 33 ms, and 60 fps gives 16 ms. An fps
        // of 0 throws ArithmeticException, and an fps above 1000 gives an interval of 0.
        this.frameThrottle = new FrameThrottle(1000 / config.getFps());
        streamSourceId = config.getStreamSourceId();
        outWidth = config.getWidth();
        outHeight = config.getHeight();
        this.listener = listener;
    }

    public int outputWidth() {
        return outWidth;
    }

    public int outputHeight() {
        return outHeight;
    }

    @android.support.annotation.i
    public void resetThrottle() {
        frameThrottle.reset();
    }

    /**
     * Same integer conversion as the constructor: 24 fps gives 41 ms. fps must not be 0.
     */
    @android.support.annotation.i
    public void setFrameRate(int fps) {
        frameThrottle.setInterval(1000 / fps);
    }

    /**
     * Only stores the new size. Subclasses read the volatile fields when they next need it.
     */
    @android.support.annotation.i
    public void setOutputSize(int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
    }

    @android.support.annotation.i
    public void setRunning(boolean enabled) {
        running = enabled;
    }

    /**
     * Overwrites the stream source id taken from the Config at construction.
     */
    @android.support.annotation.i
    public void setFrameIndex(int sourceIndex) {
        this.streamSourceId = sourceIndex;
    }

    public abstract void stop();

    /**
     * No-op by default. Subclasses that can change the key-frame interval while running override
     * it.
     */
    @android.support.annotation.i
    public void onKeyIntervalChanged(float interval) {
    }

    public abstract void setBitrate(int bitrate);

    public abstract void onFrame(VideoFrame frame);

    public abstract void requestKeyFrame();

    /**
     * No-op by default. Only subclasses that render from a shared EGL context need it.
     */
    public void start(EGLContext eglContext) {
    }

    public abstract void pause();

    public abstract void release(int cleanUpStatus);

    public abstract void drainEncoder();

    public abstract void start(boolean mediaStarted);

    /**
     * Default does nothing. VideoEncoder calls it with the input size, apart from setInputSize,
     * which gets the encoded size.
     */
    @android.support.annotation.i
    public void onSizeChanged(int width, int height) {
    }

    @android.support.annotation.i
    public void setInputSize(int inputWidth, int inputHeight) {
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
    }

    @android.support.annotation.i
    public void markEos(boolean eos) {
        // eosMarked becomes true even when false is passed, so "marked false" can be told apart
        // from "never marked".
        this.eosMarked = true;
        this.eos = eos;
    }

    @Override
    public String toString() {
        return "SecondaryFrameConsumer{mConfig=" + config + "}";
    }

    public abstract Surface getEncoderSurface();

    @AutoValue
    public static abstract class Config {

        public abstract int getStreamSourceId();

        public abstract int getFormat();

        public abstract boolean isHardwareEncode();

        public abstract int getWidth();

        public abstract int getHeight();

        public abstract int getBitrate();

        public abstract int getBitrateMode();

        public abstract int getFps();

        public abstract float getKeyIntervalSec();

        public abstract boolean isSharedContext();

        /**
         * Copies size, bitrate, fps and key interval from the VEConfig, and fixes format 1 with
         * hardware encoding. Stream source id and bitrate mode are left unset, and AutoValue's
         * build() throws IllegalStateException for unset properties, so the caller must set both
         * before building.
         */
        public static ConfigBuilder fromVEConfig(PslStreamingCallback.Cmd.VEConfig veConfig, boolean sharedContext) {
            return new AutoValue_SecondaryFrameConsumer_Config.Builder()
                    .setFormat(1)
                    .setHardwareEncode(true)
                    .setWidth(veConfig.getWidth())
                    .setHeight(veConfig.getHeight())
                    .setBitrate(veConfig.getBitrate())
                    .setFps(veConfig.getFps())
                    .setKeyIntervalSec(veConfig.getKeyinterval_sec())
                    .setSharedContext(sharedContext);
        }

        /**
         * Sets only format, hardware flag and shared context. Width, height, bitrate, bitrate
         * mode, fps, key interval and stream source id must all be set by the caller before
         * build().
         */
        public static ConfigBuilder defaultConfig() {
            return new AutoValue_SecondaryFrameConsumer_Config.Builder()
                    .setFormat(1)
                    .setHardwareEncode(true)
                    .setSharedContext(true);
        }

        @AutoValue.Builder
        public abstract static class ConfigBuilder {

            public abstract ConfigBuilder setWidth(int newWidth);

            public abstract ConfigBuilder setHeight(int newHeight);

            public abstract ConfigBuilder setFormat(int newFormat);

            public abstract ConfigBuilder setBitrateMode(int newBitrateMode);

            public abstract ConfigBuilder setBitrate(int newBitrate);

            public abstract ConfigBuilder setFps(int newFrameRate);

            public abstract ConfigBuilder setSharedContext(boolean sharedContext);

            public abstract ConfigBuilder setHardwareEncode(boolean hwEncode);

            public abstract ConfigBuilder setKeyIntervalSec(float newKeyFrameIntervalSecond);

            public abstract ConfigBuilder setStreamSourceId(int newStreamSourceId);

            public abstract Config build();

        }
    }
}
