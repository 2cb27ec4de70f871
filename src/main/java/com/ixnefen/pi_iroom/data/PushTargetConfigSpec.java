/*
 * Immutable set of video encoding settings that is read from and written to JSON by an
 * AutoValue-generated Gson adapter, with snake_case keys given by SerializedName. New instances
 * come from builder(), which presets ten int fields to zero. toBuilder() gives a copy whose fields
 * can be changed. valid() reads those same ten fields to tell whether any was given a non-zero
 * value.
 */
package com.ixnefen.pi_iroom.data;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.j2objc.annotations.ObjectiveCName;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class PushTargetConfigSpec {

    /**
     * Returns the adapter that AutoValue generated for this class, so Gson reads and writes the
     * SerializedName keys such as "preview_width".
     */
    public static TypeAdapter<PushTargetConfigSpec> typeAdapter(Gson gson) {
        return new AutoValue_PushTargetConfigSpec.GsonTypeAdapter(gson);
    }

    public static Builder builder() {
        // fpsReportInterval and delayMs get no preset here, so callers must set both before
        // build(), or AutoValue's build throws IllegalStateException. The two nullable lists may
        // be left unset and stay null.
        return new AutoValue_PushTargetConfigSpec.Builder().
                previewWidth(0).
                previewHeight(0).
                fps(0).
                minFps(0).
                width(0).
                height(0).
                bitrate(0).
                maxBr(0).
                minBr(0).
                videoCodec(0);
    }

    public boolean valid() {
        // True when at least one of the ten preset fields is non-zero, and negative values count
        // as set. fpsReportInterval, delayMs and the two lists are ignored, so a spec with only
        // delayMs = 100 is not valid.
        return previewWidth() != 0 || previewHeight() != 0 ||
                width() != 0 || height() != 0 ||
                fps() != 0 || minFps() != 0 ||
                bitrate() != 0 || maxBr() != 0 ||
                minBr() != 0 || videoCodec() != 0;
    }

    @SerializedName("preview_width")
    public abstract int previewWidth();

    @SerializedName("preview_height")
    public abstract int previewHeight();

    public abstract int fps();

    @SerializedName("min_fps")
    public abstract int minFps();

    public abstract int width();

    public abstract int height();

    public abstract int bitrate();

    @SerializedName("max_br")
    public abstract int maxBr();

    @SerializedName("min_br")
    public abstract int minBr();

    @SerializedName("fps_report_interval")
    public abstract int fpsReportInterval();

    @SerializedName("video_codec")
    public abstract int videoCodec();

    @SerializedName("delay_ms")
    public abstract int delayMs();

    /**
     * Null when the value is absent or was never set on the builder, so readers must check it
     * before iterating.
     */
    @SerializedName("video_enc_param")
    @Nullable
    public abstract List<EncParam> videoEncParam();

    @SerializedName("audio_enc_param")
    @Nullable
    public abstract List<EncParam> audioEncParam();

    public abstract Builder toBuilder();

    /**
     * The ObjectiveCName annotations fix the selector names each setter gets under j2objc
     * translation.
     */
    @AutoValue.Builder
    public abstract static class Builder {
        @ObjectiveCName("previewWidth:")
        public abstract Builder previewWidth(int previewWidth);

        @ObjectiveCName("previewHeight:")
        public abstract Builder previewHeight(int previewHeight);

        @ObjectiveCName("fps:")
        public abstract Builder fps(int fps);

        @ObjectiveCName("minFps:")
        public abstract Builder minFps(int minFps);

        @ObjectiveCName("width:")
        public abstract Builder width(int width);

        @ObjectiveCName("height:")
        public abstract Builder height(int height);

        @ObjectiveCName("bitrate:")
        public abstract Builder bitrate(int bitrate);

        @ObjectiveCName("maxBr:")
        public abstract Builder maxBr(int maxBr);

        @ObjectiveCName("minBr:")
        public abstract Builder minBr(int minBr);

        @ObjectiveCName("fpsReportInterval:")
        public abstract Builder fpsReportInterval(int fpsReportInterval);

        @ObjectiveCName("videoCodec:")
        public abstract Builder videoCodec(int videoCodec);

        @ObjectiveCName("delayMs:")
        public abstract Builder delayMs(int delayMs);

        @ObjectiveCName("videoEncParam:")
        public abstract Builder videoEncParam(List<EncParam> videoEncParam);

        @ObjectiveCName("audioEncParam:")
        public abstract Builder audioEncParam(List<EncParam> audioEncParam);

        public abstract PushTargetConfigSpec build();
    }
}
