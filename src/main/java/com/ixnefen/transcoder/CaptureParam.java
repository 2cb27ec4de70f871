/*
 * The AutoValue annotation processor generates AutoValue_CaptureParam, which implements the
 * abstract accessors and the nested Builder. Callers start from builder(), override only the
 * fields they need, and call build() to get the instance.
 */
package com.ixnefen.transcoder;

import android.content.Intent;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * What the transcoder captures: audio format, camera or screen video and its size and rate.
 * Defaults: 48 kHz mono, front camera (1), camera capture (type 1) at 1280x720 25 fps, TextureView
 * preview, no forced rotation or flip (-1).
 */
@AutoValue
public abstract class CaptureParam {
    public static Builder builder() {
        return new AutoValue_CaptureParam.Builder()
                .audioSampleRate(Transcoder.DEFAULT_AUDIO_SAMPLE_RATE)
                .audioChannelNum(Transcoder.DEFAULT_AUDIO_CHANNEL_NUM)
                .cameraDirection(1)
                .videoCaptureType(TranscoderConfigV2.VIDEO_TYPE_CAMERA)
                .videoCaptureWidth(1280)
                .videoCaptureHeight(720)
                .videoCaptureFps(25)
                .enableAudioAmplitude(false)
                .useTextureViewForPreview(true)
                .forceLandscape(false)
                .fixedGain(0f)
                .useSurfaceTextureHelperForScreenShare(true)
                .forceVideoRotation(-1)
                .forceVideoFlip(-1);
    }

    public abstract int audioSampleRate();

    public abstract int audioChannelNum();

    public abstract int cameraDirection();

    public abstract int videoCaptureType();

    public abstract int videoCaptureWidth();

    public abstract int videoCaptureHeight();

    public abstract int videoCaptureFps();

    public abstract boolean enableAudioAmplitude();

    public abstract boolean useTextureViewForPreview();

    public abstract boolean forceLandscape();

    public abstract float fixedGain();

    /**
     * Stays null unless the caller sets it, because builder() gives it no default.
     */
    @Nullable
    public abstract Intent mediaProjectionPermissionResultData();

    public abstract boolean useSurfaceTextureHelperForScreenShare();

    /**
     * A nested CaptureParam, also null by default; the builder accepts any instance, including one
     * that carries its own nested param.
     */
    @Nullable
    public abstract CaptureParam screenShareWithCameraPreviewParam();

    public abstract int forceVideoRotation();

    public abstract int forceVideoFlip();

    /**
     * Each setter returns the builder so calls chain, and a later call overwrites an earlier one.
     * That is how caller values replace the defaults set in builder().
     */
    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder audioSampleRate(int value);

        public abstract Builder audioChannelNum(int value);

        public abstract Builder cameraDirection(int value);

        public abstract Builder videoCaptureType(int value);

        public abstract Builder videoCaptureWidth(int value);

        public abstract Builder videoCaptureHeight(int value);

        public abstract Builder videoCaptureFps(int value);

        public abstract Builder enableAudioAmplitude(boolean value);

        public abstract Builder useTextureViewForPreview(boolean value);

        public abstract Builder forceLandscape(boolean value);

        public abstract Builder fixedGain(float value);

        public abstract Builder mediaProjectionPermissionResultData(Intent value);

        public abstract Builder useSurfaceTextureHelperForScreenShare(boolean value);

        public abstract Builder screenShareWithCameraPreviewParam(CaptureParam value);

        public abstract Builder forceVideoRotation(int value);

        public abstract Builder forceVideoFlip(int value);

        public abstract CaptureParam build();
    }
}
