/*
 * Holds an immutable configuration made of one capture source and a list of output sinks, with
 * nested value types for audio, video and data encoder settings. Callers fill each part through
 * its builder, and each part then translates itself into the transcoder's own types:
 * StreamingParam, CaptureParam, or PushConfig with its encoder parameter lists. Some builders
 * adjust values at build time based on the device: an Opus fallback, a clamp on preview size, a
 * rotation derived from the deprecated orientation, and url falling back to pushUrl.
 * SinkFormat.handleLegacyUser turns the deprecated flat sink fields into one audio and one video
 * parameter entry. It must run before any conversion, because the conversions read only the
 * parameter lists.
 */
package com.ixnefen.transcoder;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.auto.value.AutoValue;
import com.ixnefen.transcoder.utils.FrameSize;
import com.ixnefen.uac.LibUAC;
import com.ixnefen.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AutoValue generates AutoValue_TranscoderConfigV2, which holds the three properties and supplies
 * equals, hashCode and toString.
 */
@Deprecated
@AutoValue
public abstract class TranscoderConfigV2 {

    /**
     * Values for SinkFormat.type(). They are passed unchanged into StreamingParam.type and into
     * the PushConfig constructor, and SinkFormat.builder() presets the streaming value.
     */
    public static final int SINK_TYPE_STREAMING = 0;
    public static final int SINK_TYPE_RECORDING = 1;

    /**
     * Values for SourceFormat.videoType(). toCaptureParam passes them on as videoCaptureType, and
     * SourceFormat.builder() presets the camera value.
     */
    public static final int VIDEO_TYPE_CAMERA = 1;
    public static final int VIDEO_TYPE_SCREEN = 2;
    public static final int VIDEO_TYPE_SCREEN_WITH_CAMERA_PREVIEW = 3;
    public static final int VIDEO_TYPE_STB = 4;

    /**
     * Values for enc_profile. legacyVideoEncParam picks PROFILE_HIGH only when
     * enableAvcHighProfile is true, and VideoEncParam.builder() presets 1, which equals
     * PROFILE_BASELINE.
     */
    public static final int PROFILE_BASELINE = 1;
    public static final int PROFILE_HIGH = 2;

    /**
     * SinkFormat.builder() presets bitrateMode to BITRATE_MODE_VBR, and legacyVideoEncParam copies
     * that into enc_bitrate_mode, which matches VideoEncParam's own default of 1.
     */
    @Deprecated
    public static final int BITRATE_MODE_VBR = 1; /**< 动态码率模式 */
    @Deprecated
    public static final int BITRATE_MODE_CBR = 2; /**< 固定码率模式 */

    @Deprecated
    public abstract int mode();

    /**
     * Not nullable and not preset, so the generated build() throws IllegalStateException if the
     * caller never sets a list.
     */
    @Deprecated
    public abstract List<SinkFormat> sinkFormats();

    @Deprecated
    public abstract SourceFormat sourceFormat();

    @Deprecated
    public static Builder builder() {
        // mode is preset to 1, so a caller only has to supply sourceFormat and sinkFormats before
        // build().
        return new AutoValue_TranscoderConfigV2.Builder().mode(1);
    }

    @Deprecated
    @AutoValue
    public abstract static class AudioEncParam {

        /**
         * Encoder format code. The builder presets 11, and 14 is the only value that build()
         * checks against device Opus support.
         */
        public abstract int format();

        public abstract int bitrate();

        public abstract boolean useJavaAudioEncoder();

        /**
         * Filled from StreamingParam.allocDataSourceId() each time builder() is called. A value
         * copied with toBuilder() keeps the same id.
         */
        public abstract int data_source();

        public static Builder builder() {
            // Every property is preset here, so build() succeeds even if the caller changes
            // nothing.
            return new AutoValue_TranscoderConfigV2_AudioEncParam.Builder().format(11).bitrate(48000).data_source(StreamingParam.allocDataSourceId())
                .useJavaAudioEncoder(true);
        }

        public abstract Builder toBuilder();

        @Deprecated
        @AutoValue.Builder
        public abstract static class Builder {

            /**
             * This package-private getter lets build() read the chosen format before the value
             * object exists.
             */
            abstract int format();

            public abstract Builder format(int value);

            public abstract Builder bitrate(int value);

            public abstract Builder useJavaAudioEncoder(boolean value);

            public abstract Builder data_source(int value);

            /**
             * 格式 14 在设备不支持 OPUS 编码时改用格式 11。
             */
            public AudioEncParam build() {
                // Example: format(14) on a device where DeviceUtil.supportOpusEnc() is false
                // builds with format 11, and bitrate, data_source and useJavaAudioEncoder keep the
                // values already set. Every other format, and 14 on a supporting device, is built
                // unchanged.
                return (format() == 14 && !DeviceUtil.supportOpusEnc())
                    ? format(11).autoBuild()
                    : autoBuild();
            }

            public abstract AudioEncParam autoBuild();
        }

        /**
         * Copies format, bitrate and data_source. useJavaAudioEncoder has no counterpart in
         * StreamingParam.AudioEncParam and is dropped.
         */
        public StreamingParam.AudioEncParam toStreamingAudioEncParam() {
            return StreamingParam.AudioEncParam.builder()
                .format(format())
                .bitrate(bitrate())
                .dataSource(data_source())
                .build();
        }

    }

    @Deprecated
    @AutoValue
    public abstract static class VideoEncParam {

        public abstract int width();

        public abstract int height();

        public abstract int bitrate();

        public abstract int fps();

        /**
         * A float, so fractional key-frame intervals such as 0.5 seconds can be stored.
         */
        public abstract float keyinterval_sec();

        public abstract int enc_profile();

        public abstract int enc_bitrate_mode();

        public abstract int enc_input_yuv_format();

        public abstract int format();

        /**
         * In the legacy path these three are filled from bitRateMinPercent, bitRateMaxPercent and
         * fpsMinPercent. The builder defaults are 50, 120 and 40.
         */
        public abstract int adjust_br_min_ratio();

        public abstract int adjust_br_max_ratio();

        public abstract int adjust_fps_min_ratio();

        public abstract int data_source();

        public abstract boolean autoTransformation();

        public static Builder builder() {
            // All fourteen properties get a default: 800x448, bitrate 800, 25 fps, a 2-second key
            // interval, profile 1, bitrate mode 1, YUV format 1, format 1, ratios 50, 120 and 40,
            // a newly allocated data_source, and autoTransformation on.
            return new AutoValue_TranscoderConfigV2_VideoEncParam.Builder().width(800).height(448).bitrate(800).fps(25).keyinterval_sec(2).enc_profile(
                1).adjust_fps_min_ratio(40).enc_input_yuv_format(1).enc_bitrate_mode(
                1).adjust_br_min_ratio(50).adjust_br_max_ratio(120).format(1)
                .data_source(StreamingParam.allocDataSourceId()).autoTransformation(true);
        }

        @AutoValue.Builder
        @Deprecated
        public abstract static class Builder {

            public abstract Builder width(int value);

            public abstract Builder height(int value);

            public abstract Builder bitrate(int value);

            public abstract Builder fps(int value);

            /**
             * 单位：秒
             */
            public abstract Builder keyinterval_sec(float value);

            public abstract Builder enc_profile(int value);

            public abstract Builder enc_bitrate_mode(int value);

            public abstract Builder enc_input_yuv_format(int value);

            public abstract Builder format(int value);

            public abstract Builder adjust_br_min_ratio(int value);

            public abstract Builder adjust_br_max_ratio(int value);

            public abstract Builder adjust_fps_min_ratio(int value);

            public abstract Builder data_source(int value);

            public abstract Builder autoTransformation(boolean value);

            public abstract VideoEncParam build();
        }

        public abstract Builder toBuilder();

        /**
         * Copies every field one to one, except autoTransformation, which is not passed to
         * StreamingParam.VideoEncParam.
         */
        public StreamingParam.VideoEncParam toStreamingVideoEncParam() {
            return StreamingParam.VideoEncParam.builder()
                .format(format())
                .width(width())
                .height(height())
                .bitrate(bitrate())
                .fps(fps())
                .keyIntervalSec(keyinterval_sec())
                .encProfile(enc_profile())
                .encBitrateMode(enc_bitrate_mode())
                .encInputYuvFormat(enc_input_yuv_format())
                .adjustBrMinRatio(adjust_br_min_ratio())
                .adjustBrMaxRatio(adjust_br_max_ratio())
                .adjustFpsMinRatio(adjust_fps_min_ratio())
                .dataSource(data_source())
                .build();
        }
    }

    @Deprecated
    @AutoValue
    public abstract static class DataEncParam {

        public abstract int format();

        public abstract int width();

        public abstract int height();

        public abstract int fps();

        public abstract float keyinterval_sec();

        public abstract int adjust_fps_min_ratio();

        public abstract int data_source();

        public static Builder builder() {
            // Only format and data_source are preset. width, height, fps, keyinterval_sec and
            // adjust_fps_min_ratio must be set, or the generated build() throws.
            return new AutoValue_TranscoderConfigV2_DataEncParam.Builder().format(1).data_source(StreamingParam.allocDataSourceId());
        }

        public abstract Builder toBuilder();

        @Deprecated
        @AutoValue.Builder
        public abstract static class Builder {

            public abstract Builder format(int value);

            public abstract Builder width(int value);

            public abstract Builder height(int value);

            public abstract Builder fps(int value);

            /**
             * 单位：秒
             */
            public abstract Builder keyinterval_sec(float value);

            public abstract Builder adjust_fps_min_ratio(int value);

            public abstract Builder data_source(int value);

            public abstract DataEncParam build();
        }

        /**
         * A straight field copy into the StreamingParam form, with no defaults or checks added.
         */
        public StreamingParam.DataEncParam toStreamingDataEncParam() {
            return StreamingParam.DataEncParam.builder()
                .format(format())
                .width(width())
                .height(height())
                .fps(fps())
                .keyIntervalSec(keyinterval_sec())
                .adjustFpsMinRatio(adjust_fps_min_ratio())
                .dataSource(data_source())
                .build();
        }
    }

    @Deprecated
    @AutoValue
    public abstract static class SourceFormat {

        public abstract int videoType();

        public abstract int defaultCamera();

        /**
         * Read only by Builder.build(), which turns a non-null value into activityRotation.
         * toCaptureParam never passes it on.
         */
        @Deprecated
        @Nullable
        public abstract Integer orientation();

        /**
         * Optional. It is handed to CaptureParam unchanged, including when it is null.
         */
        @Nullable
        public abstract Intent mediaProjectionPermissionResultData();

        public abstract int previewWidth();

        public abstract int previewHeight();

        /**
         * A nested source description. toCaptureParam converts it recursively into
         * screenShareWithCameraPreviewParam when it is present.
         */
        @Nullable
        public abstract SourceFormat screencastWithCameraPreviewFormat();

        public abstract boolean pzvtAsStamp();

        public abstract int audioSampleRate();

        public abstract int audioChannelNum();

        public abstract int audioElementSize();

        public abstract boolean enableAudioAmplitude();

        public abstract float fixedGain();

        public abstract boolean forceLandscape();

        public abstract boolean useTextureView();

        /**
         * 截屏时是否使用 SurfaceTextureHelper
         */
        public abstract boolean useSurfaceTextureHelper();

        /**
         * Optional. toCaptureParam sets videoCaptureFps only when this is non-null, and
         * legacyVideoEncParam copies it into the legacy video entry.
         */
        @Deprecated
        @Nullable
        public abstract Integer fps();

        /**
         * 决定小于多少帧率会开启动态帧率
         */
        @Deprecated
        @Nullable
        public abstract Integer fpsMinPercent();

        @Nullable
        @Deprecated
        public abstract Integer iFrameInterval();

        /**
         * 当前 activity 的 rotation
         */
        public abstract int activityRotation();

        /**
         * activityRotation has no default, and orientation, mediaProjectionPermissionResultData
         * and screencastWithCameraPreviewFormat start as null. A caller must therefore set
         * activityRotation or orientation, or autoBuild() throws.
         */
        public static Builder builder() {
            return new AutoValue_TranscoderConfigV2_SourceFormat.Builder().videoType(VIDEO_TYPE_CAMERA).defaultCamera(1)
                .forceLandscape(false).previewWidth(1280).previewHeight(720).pzvtAsStamp(false).audioSampleRate(48000).audioChannelNum(1)
                .audioElementSize(2).enableAudioAmplitude(false).fixedGain(0.0F).useTextureView(true).useSurfaceTextureHelper(true)
                .fps(25).fpsMinPercent(40).iFrameInterval(2);
        }

        /**
         * Same as value.toBuilder(). The copy starts from all of value's fields, and build()
         * applies its adjustments again.
         */
        public static Builder builder(SourceFormat value) {
            return value.toBuilder();
        }

        public abstract Builder toBuilder();

        @AutoValue.Builder
        @Deprecated
        public abstract static class Builder {

            public abstract Builder videoType(int value);

            public abstract Builder defaultCamera(int value);

            @Deprecated
            public abstract Builder orientation(Integer value);

            public abstract Builder mediaProjectionPermissionResultData(Intent value);

            public abstract Builder previewWidth(int value);

            /**
             * These package-private getters let build() read the current preview size so it can
             * clamp it.
             */
            abstract int previewWidth();

            public abstract Builder previewHeight(int value);

            abstract int previewHeight();

            public abstract Builder screencastWithCameraPreviewFormat(SourceFormat value);

            public abstract Builder pzvtAsStamp(boolean value);

            public abstract Builder audioSampleRate(int value);

            public abstract Builder audioChannelNum(int value);

            public abstract Builder audioElementSize(int value);

            public abstract Builder enableAudioAmplitude(boolean value);

            public abstract Builder fixedGain(float value);

            public abstract Builder forceLandscape(boolean value);

            public abstract Builder useTextureView(boolean value);

            public abstract Builder useSurfaceTextureHelper(boolean value);

            @Deprecated
            public abstract Builder fps(Integer value);

            @Deprecated
            public abstract Builder fpsMinPercent(Integer value);

            @Deprecated
            public abstract Builder iFrameInterval(Integer value);

            public abstract Builder activityRotation(int value);

            abstract Integer orientation();

            abstract SourceFormat autoBuild();

            public SourceFormat build() {
                // A non-null orientation replaces any activityRotation set directly on the
                // builder. Example: orientation(0) gives activityRotation 1, and orientation(7)
                // gives 0. When orientation is null, activityRotation stays as set.
                Integer orientation = orientation();
                if (orientation != null) {
                    // 方向为 1、7 或 -1 时 rotation 为 0，否则为 1
                    activityRotation((orientation == 1
                        || orientation == 7
                        || orientation == -1) ? 0 : 1);
                }
                // Only codec API level 16 triggers the clamp, and each side is clamped on its own.
                // Example: the default 1280x720 becomes 640x480, so the aspect ratio changes,
                // while 320x240 stays as it is.
                int codecApiLevel = DeviceUtil.codecApiLevel(null);
                if (codecApiLevel == 16) {
                    // 预览尺寸不超过 640x480
                    previewWidth(Math.min(640, previewWidth()));
                    previewHeight(Math.min(480, previewHeight()));
                }
                // The generated autoBuild() checks that every non-nullable property has been set.
                return autoBuild();
            }
        }

        /**
         * Copies the audio, camera, preview and capture flags into CaptureParam. pzvtAsStamp,
         * audioElementSize, activityRotation, orientation, fpsMinPercent and iFrameInterval are
         * not passed on.
         */
        public CaptureParam toCaptureParam() {
            CaptureParam.Builder builder = CaptureParam.builder()
                .audioSampleRate(audioSampleRate())
                .audioChannelNum(audioChannelNum())
                .cameraDirection(defaultCamera())
                .videoCaptureType(videoType())
                .videoCaptureWidth(previewWidth())
                .videoCaptureHeight(previewHeight())
                .enableAudioAmplitude(enableAudioAmplitude())
                .useTextureViewForPreview(useTextureView())
                .forceLandscape(forceLandscape())
                .fixedGain(fixedGain())
                .mediaProjectionPermissionResultData(mediaProjectionPermissionResultData())
                .useSurfaceTextureHelperForScreenShare(useSurfaceTextureHelper());
            if (screencastWithCameraPreviewFormat() != null) {
                builder.screenShareWithCameraPreviewParam(screencastWithCameraPreviewFormat().toCaptureParam());
            }
            // Only a non-null fps is passed, so a null value leaves CaptureParam's own capture
            // frame rate in place.
            if (fps() != null) {
                builder.videoCaptureFps(fps());
            }
            return builder.build();
        }
    }

    @AutoValue.Builder
    @Deprecated
    public abstract static class Builder {

        public abstract Builder mode(int value);

        public abstract Builder sourceFormat(SourceFormat value);

        public abstract Builder sinkFormats(List<SinkFormat> value);

        public abstract TranscoderConfigV2 build();
    }

    @Deprecated
    @AutoValue
    public abstract static class SinkFormat {

        public abstract int type();

        /**
         * Sent as delayMs to StreamingParam and as the third PushConfig argument. The builder
         * presets 3000.
         */
        public abstract int delay_ms();

        public abstract long fpsReportInterval();

        public abstract List<AudioEncParam> audio_param();

        public abstract List<VideoEncParam> video_param();

        public abstract List<DataEncParam> data_param();

        /**
         * After build() this may hold pushUrl's value, because build() fills an empty url from it.
         */
        public abstract String url();

        public abstract String localRecordPath();

        public abstract int localRecordResetSize();

        public static Builder builder() {
            // The legacy fields are preset to the same values that the nested builders use as
            // defaults. With nothing changed, handleLegacyUser therefore yields 800x448, bitrate
            // 800, VBR, ratios 120 and 50, and audio format 11 at 48000 with the Java encoder.
            return new AutoValue_TranscoderConfigV2_SinkFormat.Builder().type(SINK_TYPE_STREAMING).delay_ms(3000).fpsReportInterval(1 * 1000L)
                .audio_param(Collections.emptyList()).video_param(Collections.emptyList()).data_param(Collections.emptyList()).url("")
                .localRecordPath("").localRecordResetSize(0).outputWidth(800).outputHeight(448).inputYuvFormat(1)
                .autoTransformation(true).enableAvcHighProfile(false).videoEncoderType(1).bitrateMode(BITRATE_MODE_VBR).bitRate(800)
                .bitRateMaxPercent(120).bitRateMinPercent(50).maxDelayThreshold(3000).audioEncodeBitrate(48000).audioEncoderType(11)
                .useJavaAudioEncoder(true).pushUrl("");
        }

        /**
         * The legacy fields are nullable here, but legacyAudioEncParams and legacyVideoEncParam
         * unbox them into int and boolean setters. They must therefore be non-null whenever
         * handleLegacyUser takes the legacy path.
         */
        @Deprecated
        @Nullable
        public abstract Integer outputWidth();

        @Deprecated
        @Nullable
        public abstract Integer outputHeight();

        @Deprecated
        @Nullable
        public abstract Integer inputYuvFormat();

        @Deprecated
        @Nullable
        public abstract Boolean autoTransformation();

        @Deprecated
        @Nullable
        public abstract Boolean enableAvcHighProfile();

        @Deprecated
        @Nullable
        public abstract Integer videoEncoderType();

        @Deprecated
        @Nullable
        public abstract Integer bitrateMode();
        @Deprecated
        @Nullable
        public abstract Integer bitRate();
        @Deprecated
        @Nullable
        public abstract Integer bitRateMaxPercent();
        @Deprecated
        @Nullable
        public abstract Integer bitRateMinPercent();
        @Deprecated
        @Nullable
        public abstract Integer maxDelayThreshold();

        @Deprecated
        @Nullable
        public abstract Integer audioEncodeBitrate();

        @Deprecated
        @Nullable
        public abstract Integer audioEncoderType();

        @Deprecated
        @Nullable
        public abstract Boolean useJavaAudioEncoder();

        /**
         * 旧版推流地址，url 为空时作为 url 使用
         */
        @Deprecated
        @Nullable
        public abstract String pushUrl();

        @AutoValue.Builder
        @Deprecated
        public abstract static class Builder {

            public abstract Builder type(int value);

            public abstract Builder delay_ms(int value);

            public abstract Builder fpsReportInterval(long value);

            public abstract Builder audio_param(List<AudioEncParam> value);

            public abstract Builder video_param(List<VideoEncParam> value);

            public abstract Builder data_param(List<DataEncParam> value);

            public abstract Builder url(String value);

            /**
             * Lets build() check the current url before deciding whether to fall back to pushUrl.
             */
            abstract String url();

            public abstract Builder localRecordPath(String value);

            public abstract Builder localRecordResetSize(int value);

            @Deprecated
            public abstract Builder outputWidth(Integer value);

            @Deprecated
            abstract Integer outputWidth();

            @Deprecated
            public abstract Builder outputHeight(Integer value);

            @Deprecated
            abstract Integer outputHeight();

            @Deprecated
            public abstract Builder inputYuvFormat(Integer value);

            @Deprecated
            public abstract Builder autoTransformation(Boolean value);

            @Deprecated
            public abstract Builder enableAvcHighProfile(Boolean value);

            @Deprecated
            abstract Boolean enableAvcHighProfile();

            @Deprecated
            public abstract Builder videoEncoderType(Integer value);

            @Deprecated
            abstract Integer videoEncoderType();

            @Deprecated
            public abstract Builder bitrateMode(Integer value);

            @Deprecated
            abstract Integer bitrateMode();

            @Deprecated
            public abstract Builder bitRate(Integer value);

            @Deprecated
            abstract Integer bitRate();

            @Deprecated
            public abstract Builder bitRateMaxPercent(Integer value);

            @Deprecated
            abstract Integer bitRateMaxPercent();

            @Deprecated
            public abstract Builder bitRateMinPercent(Integer value);

            @Deprecated
            abstract Integer bitRateMinPercent();

            @Deprecated
            public abstract Builder maxDelayThreshold(Integer value);

            @Deprecated
            public abstract Builder audioEncodeBitrate(Integer value);

            @Deprecated
            abstract Integer audioEncodeBitrate();

            @Deprecated
            public abstract Builder audioEncoderType(Integer value);

            @Deprecated
            abstract Integer audioEncoderType();

            @Deprecated
            public abstract Builder useJavaAudioEncoder(Boolean value);

            @Deprecated
            abstract Boolean useJavaAudioEncoder();

            @Deprecated
            public abstract Builder pushUrl(String value);

            @Deprecated
            abstract String pushUrl();

            abstract SinkFormat autoBuild();

            public SinkFormat build() {
                // TextUtils.isEmpty treats null and "" alike. Example: url left at its default ""
                // with pushUrl set gives pushUrl's value, while any non-empty url is kept and
                // pushUrl is ignored.
                if (TextUtils.isEmpty(url())) {
                    url(pushUrl());
                }
                return autoBuild();
            }

        }

        public abstract Builder toBuilder();

        /**
         * Converts each list entry one to one, keeping list order. An empty list yields an empty
         * list, and the deprecated flat fields are never read.
         */
        public StreamingParam toStreamingParam() {
            List<StreamingParam.AudioEncParam> originAudioEncParams = new ArrayList<>();
            for (AudioEncParam value : audio_param()) {
                originAudioEncParams.add(value.toStreamingAudioEncParam());
            }
            List<StreamingParam.VideoEncParam> originVideoEncParams = new ArrayList<>();
            for (VideoEncParam value : video_param()) {
                originVideoEncParams.add(value.toStreamingVideoEncParam());
            }
            List<StreamingParam.DataEncParam> originDataEncParams = new ArrayList<>();
            for (DataEncParam value : data_param()) {
                originDataEncParams.add(value.toStreamingDataEncParam());
            }
            return StreamingParam.builder()
                .type(type())
                .url(url())
                .localRecordPath(localRecordPath())
                .localRecordResetSize(localRecordResetSize())
                .delayMs(delay_ms())
                .fpsReportInterval(fpsReportInterval())
                .audioEncParams(originAudioEncParams)
                .videoEncParams(originVideoEncParams)
                .dataEncParams(originDataEncParams)
                .build();
        }

        public PushConfig toPushConfig(int streamingContentType, boolean enableTranscodingReport, boolean cloudTranscoding, SourceFormat sourceFormat) {
            int channelNum = sourceFormat.audioChannelNum();
            // Mono is forced only when none of these hold: ALSA capture, a LibUAC device, or a
            // device that allows stereo. Example: a source with 2 channels on such a device sends
            // channelNum 1 to every audio entry.
            boolean disableStereo = !DeviceUtil.useAlsa() && !LibUAC.available() && DeviceUtil.disableStereoAudioCapture();
            if (disableStereo) {
                channelNum = 1;
            }
            // swapWh is true when forceLandscape is set or when
            // StreamingParam.rotationToDegree(activityRotation) is not a multiple of 180. That
            // flag is handed to StreamingParam.videoStreamingSize for every video entry.
            return new PushConfig(type(), 0, delay_ms(), 0,
                pushAudioEncParams(sourceFormat.audioSampleRate(), channelNum, sourceFormat.audioElementSize()),
                pushVideoEncParams(streamingContentType, sourceFormat.forceLandscape() || (StreamingParam.rotationToDegree(sourceFormat.activityRotation()) % 180 != 0), enableTranscodingReport,
                    cloudTranscoding),
                pushDataEncParams(),
                url(), "");
        }

        /**
         * The sample rate, channel count and element size come from the source and are the same
         * for every entry. Samples per frame come from StreamingParam.audioSamplesPerFrame for
         * each entry's format.
         */
        private ArrayList<com.ixnefen.transcoder.AudioEncParam> pushAudioEncParams(int audioSampleRate, int channelNum, int audioElementSize) {
            ArrayList<com.ixnefen.transcoder.AudioEncParam> params = new ArrayList<>();
            for (AudioEncParam value : audio_param()) {
                params.add(new com.ixnefen.transcoder.AudioEncParam(value.data_source(), value.format(),
                    audioSampleRate, channelNum, audioElementSize,
                    value.bitrate(), StreamingParam.audioSamplesPerFrame(value.format())));
            }
            return params;
        }

        /**
         * Each entry's output size comes from StreamingParam.videoStreamingSize. The format is 0
         * whenever cloudTranscoding is true and otherwise comes from
         * StreamingParam.videoEncFormat. enc_profile and autoTransformation are not used.
         */
        private ArrayList<com.ixnefen.transcoder.VideoEncParam> pushVideoEncParams(int streamingContentType, boolean swapWh, boolean enableTranscodingReport,
            boolean cloudTranscoding) {
            ArrayList<com.ixnefen.transcoder.VideoEncParam> params = new ArrayList<>();
            for (VideoEncParam value : video_param()) {
                FrameSize size = StreamingParam.videoStreamingSize(swapWh,
                    value.width(), value.height(),
                    enableTranscodingReport);
                params.add(new com.ixnefen.transcoder.VideoEncParam(value.data_source(),
                    cloudTranscoding ? 0 : StreamingParam.videoEncFormat(streamingContentType, value.format()),
                    size.getWidth(), size.getHeight(),
                    1, 1,
                    value.bitrate(), value.fps(), value.keyinterval_sec(),
                    0, 0,
                    StreamingParam.videoEncBitrateMode(value.enc_bitrate_mode()),
                    value.enc_input_yuv_format(),
                    value.adjust_br_min_ratio(), value.adjust_br_max_ratio(), value.adjust_fps_min_ratio(),
                    0));
            }
            return params;
        }

        /**
         * Copies each data entry into the transcoder type field by field, keeping list order.
         */
        private ArrayList<com.ixnefen.transcoder.DataEncParam> pushDataEncParams() {
            ArrayList<com.ixnefen.transcoder.DataEncParam> params = new ArrayList<>();
            for (DataEncParam value : data_param()) {
                params.add(new com.ixnefen.transcoder.DataEncParam(value.data_source(), value.format(),
                    value.width(), value.height(), value.fps(), value.keyinterval_sec(),
                    value.adjust_fps_min_ratio()));
            }
            return params;
        }

        /**
         * The legacy path runs only when both the audio and video lists are empty. Example: one
         * audio entry with an empty video list returns this unchanged, and data_param is kept as
         * it is in both cases.
         */
        public SinkFormat handleLegacyUser(SourceFormat sourceFormat) {
            // Building through toBuilder().build() runs the url fallback again. The new entries
            // get fresh data_source ids from their builders.
            return (audio_param().isEmpty() && video_param().isEmpty()) ? toBuilder()
                .audio_param(Collections.singletonList(legacyAudioEncParams())).video_param(Collections.singletonList(legacyVideoEncParam(sourceFormat)))
                .build() : this;
        }

        @Deprecated
        private AudioEncParam legacyAudioEncParams() {
            // This goes through AudioEncParam.Builder.build(), so a legacy audioEncoderType of 14
            // also falls back to 11 on devices without Opus encoding.
            return AudioEncParam.builder().format(audioEncoderType()).bitrate(audioEncodeBitrate()).useJavaAudioEncoder(useJavaAudioEncoder()).build();
        }

        @Deprecated
        private VideoEncParam legacyVideoEncParam(SourceFormat sourceFormat) {
            // fps, fpsMinPercent and iFrameInterval are taken from the given source rather than
            // from this sink. sourceFormat must not be null, and those three fields must be
            // non-null.
            return VideoEncParam.builder()
                .format(videoEncoderType())
                .width(outputWidth())
                .height(outputHeight())
                .enc_profile(enableAvcHighProfile() ? PROFILE_HIGH : PROFILE_BASELINE)
                .enc_bitrate_mode(bitrateMode())
                .bitrate(bitRate())
                .adjust_br_max_ratio(bitRateMaxPercent())
                .adjust_br_min_ratio(bitRateMinPercent())
                .fps(sourceFormat.fps())
                .adjust_fps_min_ratio(sourceFormat.fpsMinPercent())
                .keyinterval_sec(sourceFormat.iFrameInterval())
                .enc_input_yuv_format(inputYuvFormat())
                .autoTransformation(autoTransformation())
                .build();
        }
    }
}
