/*
 * Immutable capture-and-push settings for a peer, built with the AutoValue builder.
 * previewCallback and externalVideoSource may be null. mode, captureParam, streamingParam and
 * framePreprocessor must all be set, or build() throws. The CaptureParam here is the transcoder
 * library's type, not the data package class of the same name. toBuilder lets a copy differ in one
 * field, as when only the streaming param is replaced.
 */
package com.ixnefen.pi_iroom.impl;

import com.google.auto.value.AutoValue;
import com.ixnefen.transcoder.CaptureParam;
import com.ixnefen.transcoder.StreamingParam;
import com.ixnefen.transcoder.TranscoderCallbacks;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.transcoder.source.ExternalVideoSource;

import javax.annotation.Nullable;

/**
 * How a configured peer captures and pushes: transcoder mode, capture and streaming params and
 * the optional preview callback, external video source and frame preprocessor.
 */
@AutoValue
public abstract class PIiLiveConfig {
    public static Builder builder() {
        return new AutoValue_PIiLiveConfig.Builder();
    }

    @Nullable
    public abstract TranscoderCallbacks.PreviewCallback previewCallback();

    public abstract int mode();

    public abstract CaptureParam captureParam();

    public abstract StreamingParam streamingParam();

    @Nullable
    public abstract ExternalVideoSource externalVideoSource();

    /**
     * Required even when an external video source is set, because build() rejects it when it is
     * unset.
     */
    public abstract FramePreprocessor framePreprocessor();

    /**
     * Copies every current value into a new builder, so a changed config can be derived while this
     * instance stays unchanged.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder previewCallback(TranscoderCallbacks.PreviewCallback previewCallback);

        public abstract Builder mode(int mode);

        public abstract Builder captureParam(CaptureParam captureParam);

        public abstract Builder streamingParam(StreamingParam streamingParam);

        public abstract Builder externalVideoSource(ExternalVideoSource externalVideoSource);

        public abstract Builder framePreprocessor(FramePreprocessor framePreprocessor);

        public abstract PIiLiveConfig build();
    }
}
