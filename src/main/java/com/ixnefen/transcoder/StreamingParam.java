/*
 * Holds an immutable streaming or recording configuration, built with AutoValue builders that
 * preset defaults, and converts it into a PushConfig for the transcoder. The top-level value
 * carries lists of nested audio, video and data encoder parameters. Each nested builder draws a
 * fresh data source id from one shared, synchronized counter when the builder is created.
 * toPushConfig maps every nested entry to its transcoder-package counterpart, adjusting channel
 * count, video size, format and bitrate mode from device capability checks, and passes along the
 * value's own type, delay and URL.
 */
package com.ixnefen.transcoder;

import com.google.auto.value.AutoValue;
import com.ixnefen.transcoder.encoder.EncoderSupport;
import com.ixnefen.transcoder.utils.DeviceUtil;
import com.ixnefen.transcoder.utils.FrameSize;
import com.ixnefen.uac.LibUAC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@AutoValue
public abstract class StreamingParam {

    public static final int OUTPUT_HEIGHT_MIN_INTEL = 192;
    public static final int OUTPUT_WIDTH_MIN_INTEL = 256;
    public static final int AUDIO_DATA_SOURCE_ALL = 30120;
    public static final int AUDIO_DATA_SOURCE_PRE_MIX = 30121;
    public static final int AUDIO_DATA_SOURCE_POST_MIX = 30124;
    public static final int OUTPUT_HEIGHT_MAX_V16 = 368;
    public static final int OUTPUT_WIDTH_MAX_V16 = 640;
    /**
     * Shared counter for data source ids; it starts at 11000, so the first id handed out is 11001,
     * and it is changed only inside the synchronized allocDataSourceId.
     */
    private static int sDataSourceId = 11000;
    public static final int DATA_FORMAT_COCOS_ZIP = 1;
    public static final int STREAMING_TYPE_STREAMING = 0;
    public static final int STREAMING_TYPE_RECORDING = 1;


    /**
     * Every property gets a default here: type 0 (STREAMING_TYPE_STREAMING), empty URL and record
     * path, 3000 ms delay, 1000 report interval and empty encoder lists. As a result, build()
     * succeeds even when the caller sets nothing else.
     */
    public static Builder builder() {
        return new AutoValue_StreamingParam.Builder()
                .type(0)
                .url("")
                .localRecordPath("")
                .localRecordResetSize(0)
                .delayMs(3000)
                .fpsReportInterval(1000)
                .audioEncParams(Collections.emptyList())
                .videoEncParams(Collections.emptyList())
                .dataEncParams(Collections.emptyList());
    }

    public abstract int type();

    public abstract String url();

    public abstract String localRecordPath();

    public abstract int localRecordResetSize();

    public abstract int delayMs();

    public abstract long fpsReportInterval();

    public abstract List<AudioEncParam> audioEncParams();

    public abstract List<VideoEncParam> videoEncParams();

    public abstract List<DataEncParam> dataEncParams();

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder type(int type);

        public abstract Builder url(String url);

        public abstract Builder localRecordPath(String localRecordPath);

        public abstract Builder localRecordResetSize(int localRecordResetSize);

        public abstract Builder delayMs(int delayMs);

        public abstract Builder fpsReportInterval(long fpsReportInterval);

        public abstract Builder audioEncParams(List<AudioEncParam> audioEncParams);

        public abstract Builder videoEncParams(List<VideoEncParam> videoEncParams);

        public abstract Builder dataEncParams(List<DataEncParam> dataEncParams);

        public abstract StreamingParam build();
    }

    /**
     * Increments first and then returns, so ids start at 11001. If the int wraps past
     * Integer.MAX_VALUE to a negative value, the check below resets it to 11000, which keeps every
     * returned id at or above 11000.
     */
    public static synchronized int allocDataSourceId() {
        sDataSourceId++;
        if (sDataSourceId < 11000) {
            sDataSourceId = 11000;
        }
        return sDataSourceId;
    }

    /**
     * Accepts exactly one entry of any source. It also accepts exactly two entries when each is
     * PRE_MIX (30121) or POST_MIX (30124). An empty list, three or more entries, or a pair with
     * AUDIO_DATA_SOURCE_ALL or any other value returns false. Two entries with the same source
     * still pass.
     */
    public static boolean validSdkCapAudioEncParams(ArrayList<com.ixnefen.transcoder.AudioEncParam> list) {
        switch (list.size()) {
            case 1:
                return true;
            case 2:
                if ((list.get(0).getADatasource() != AUDIO_DATA_SOURCE_PRE_MIX
                        && list.get(0).getADatasource() != AUDIO_DATA_SOURCE_POST_MIX)
                        ||
                        (list.get(1).getADatasource() != AUDIO_DATA_SOURCE_PRE_MIX
                                && list.get(1).getADatasource() != AUDIO_DATA_SOURCE_POST_MIX)) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    @AutoValue
    public abstract static class AudioEncParam {

        /**
         * Each call allocates a new data source id, so separate builders get distinct ids. A
         * builder obtained through toBuilder keeps the id of the value it came from.
         */
        public static Builder builder() {
            return new AutoValue_StreamingParam_AudioEncParam.Builder()
                    .dataSource(allocDataSourceId())
                    .format(11)
                    .bitrate(48000);
        }

        public abstract int dataSource();

        public abstract int format();

        public abstract int bitrate();

        public abstract Builder toBuilder();

        @AutoValue.Builder
        public abstract static class Builder {

            /**
             * Package-private getter for the format set so far, read by build(). AutoValue throws
             * if format was never set, but builder() always presets 11.
             */
            abstract int format();

            public abstract Builder dataSource(int dataSource);

            public abstract Builder format(int format);

            public abstract Builder bitrate(int bitrate);

            abstract AudioEncParam autoBuild();

            public AudioEncParam build() {
                int format = format();
                // fall back to format 11 when the device cannot encode Opus
                if (format == 14 && !com.ixnefen.utils.DeviceUtil.supportOpusEnc()) {
                    format = 11;
                }
                // The possibly replaced format is written back before autoBuild, so the built
                // value sees the fallback. For example, a requested 14 on such a device later
                // yields 1024 samples per frame from audioSamplesPerFrame instead of 240.
                return format(format).autoBuild();
            }
        }
    }

    @AutoValue
    public abstract static class VideoEncParam {

        /**
         * Defaults are format 1, 800x448 at 25 fps, bitrate 800, a 2 second key interval, bitrate
         * mode and YUV format 1, and adjustment ratios of 50, 120 and 40.
         */
        public static Builder builder() {
            return new AutoValue_StreamingParam_VideoEncParam.Builder()
                    .dataSource(allocDataSourceId())
                    .format(1)
                    .width(800)
                    .height(448)
                    .bitrate(800)
                    .fps(25)
                    .keyIntervalSec(2)
                    .encProfile(1)
                    .encBitrateMode(1)
                    .encInputYuvFormat(1)
                    .adjustBrMinRatio(50)
                    .adjustBrMaxRatio(120)
                    .adjustFpsMinRatio(40);
        }

        public abstract int dataSource();

        public abstract int format();

        public abstract int width();

        public abstract int height();

        public abstract int bitrate();

        public abstract int fps();

        public abstract float keyIntervalSec();

        public abstract int encProfile();

        public abstract int encBitrateMode();

        public abstract int encInputYuvFormat();

        public abstract int adjustBrMinRatio();

        public abstract int adjustBrMaxRatio();

        public abstract int adjustFpsMinRatio();

        public abstract Builder toBuilder();

        @AutoValue.Builder
        public abstract static class Builder {

            public abstract Builder dataSource(int dataSource);

            public abstract Builder format(int format);

            public abstract Builder width(int width);

            public abstract Builder height(int height);

            public abstract Builder bitrate(int bitrate);

            public abstract Builder fps(int fps);

            public abstract Builder keyIntervalSec(float keyIntervalSec);

            public abstract Builder encProfile(int encProfile);

            public abstract Builder encBitrateMode(int encBitrateMode);

            public abstract Builder encInputYuvFormat(int encInputYuvFormat);

            public abstract Builder adjustBrMinRatio(int adjustBrMinRatio);

            public abstract Builder adjustBrMaxRatio(int adjustBrMaxRatio);

            public abstract Builder adjustFpsMinRatio(int adjustFpsMinRatio);

            public abstract VideoEncParam build();
        }
    }

    @AutoValue
    public abstract static class DataEncParam {

        public static Builder builder() {
            // Only dataSource and format are preset. Width, height, fps, keyIntervalSec and
            // adjustFpsMinRatio must be set before build(), or AutoValue throws for the missing
            // properties.
            return new AutoValue_StreamingParam_DataEncParam.Builder()
                    .dataSource(allocDataSourceId())
                    .format(DATA_FORMAT_COCOS_ZIP);
        }

        public abstract int dataSource();

        public abstract int format();

        public abstract int width();

        public abstract int height();

        public abstract int fps();

        public abstract float keyIntervalSec();

        public abstract int adjustFpsMinRatio();

        public abstract Builder toBuilder();

        @AutoValue.Builder
        public abstract static class Builder {

            public abstract Builder dataSource(int dataSource);

            public abstract Builder format(int format);

            public abstract Builder width(int width);

            public abstract Builder height(int height);

            public abstract Builder fps(int fps);

            public abstract Builder keyIntervalSec(float keyIntervalSec);

            public abstract Builder adjustFpsMinRatio(int adjustFpsMinRatio);

            public abstract DataEncParam build();
        }
    }

    /**
     * The minimum-size clamp applies when either device check returns true. The result's sides are
     * swapped when forceLandscape is false: a computed 640x368 comes back as 640x368 in landscape
     * and as 368x640 otherwise.
     */
    static FrameSize videoStreamingSize(boolean forceLandscape, int inputWidth, int inputHeight,
                                        boolean useSizeMaxLimit) {
        FrameSize size = getOutputSize(inputWidth, inputHeight, useSizeMaxLimit,
                DeviceUtil.isIntelEncoder() || com.ixnefen.utils.DeviceUtil.codecLimitMinResolution256x192());
        return forceLandscape
                ? new FrameSize(size.getWidth(), size.getHeight())
                : new FrameSize(size.getHeight(), size.getWidth());
    }

    /**
     * Each side first goes through EncoderSupport.alignUp with 16. It is then capped at 640x368
     * when useSizeMaxLimit is set. Afterwards it is raised to at least 256x192 when isIntelEnc is
     * true. With both flags the result always lies between 256x192 and 640x368, because the
     * minimums are below the maximums.
     */
    private static FrameSize getOutputSize(int inputWidth, int inputHeight, boolean useSizeMaxLimit,
                                           boolean isIntelEnc) {
        FrameSize size;
        if (useSizeMaxLimit) {
            int width = Math.min(OUTPUT_WIDTH_MAX_V16, EncoderSupport.alignUp(inputWidth, 16));
            int height = Math.min(OUTPUT_HEIGHT_MAX_V16, EncoderSupport.alignUp(inputHeight, 16));
            size = new FrameSize(width, height);
        } else {
            size = new FrameSize(EncoderSupport.alignUp(inputWidth, 16),
                    EncoderSupport.alignUp(inputHeight, 16));
        }
        if (isIntelEnc) {
            return new FrameSize(Math.max(OUTPUT_WIDTH_MIN_INTEL, size.getWidth()),
                    Math.max(OUTPUT_HEIGHT_MIN_INTEL, size.getHeight()));
        }
        return size;
    }

    /**
     * Values 1 and 2 pass through unless DeviceUtil.disableCbr() returns true, in which case both
     * become 1. Any other value, including 0 or a negative one, maps to 1.
     */
    static int videoEncBitrateMode(int bitrateMode) {
        switch (bitrateMode) {
            case 1:
            case 2:
                if (!com.ixnefen.utils.DeviceUtil.disableCbr()) {
                    return bitrateMode;
                }
                return 1;
            default:
                return 1;
        }
    }

    /**
     * Transcoder types 4 and 8 yield format 0 whatever was requested. Otherwise, 2 is kept only if
     * EncoderSupport reports it supported and DeviceUtil.disableHevc() is false, and 3 only if
     * supported. Any other or unsupported request falls back to 1.
     */
    static int videoEncFormat(int type, int requestFormat) {
        if (type == 4 || type == 8) {
            return 0;
        }
        switch (requestFormat) {
            case 2:
                if (EncoderSupport.isFormatSupported(2) && !com.ixnefen.utils.DeviceUtil.disableHevc()) {
                    return 2;
                }
                return 1;
            case 3:
                if (EncoderSupport.isFormatSupported(3)) {
                    return 3;
                }
                return 1;
            default:
                return 1;
        }
    }

    /**
     * Two different types are involved: this object's type() goes into PushConfig, while the type
     * argument only steers video format selection. Landscape is forced when the capture param asks
     * for it or when rotation is not a multiple of 180.
     */
    public PushConfig toPushConfig(int type, boolean useSizeMaxLimit, boolean publishNoTranscode,
                                   CaptureParam cp, int rotation) {
        int numChannel = cp.audioChannelNum();
        // Channel count drops to 1 only when all three hold: ALSA is not used, LibUAC is not
        // available, and disableStereoAudioCapture() returns true. Otherwise the capture's channel
        // count is kept.
        if (!(com.ixnefen.utils.DeviceUtil.useAlsa() || LibUAC.available() || !com.ixnefen.utils.DeviceUtil.disableStereoAudioCapture())) {
            numChannel = 1;
        }
        return new PushConfig(type(), 0, delayMs(), 0,
                pushAudioEncParams(cp.audioSampleRate(), numChannel),
                pushVideoEncParams(type, cp.forceLandscape() || rotation % 180 != 0, useSizeMaxLimit,
                        publishNoTranscode), pushDataEncParams(), url(), "");
    }

    private ArrayList<com.ixnefen.transcoder.AudioEncParam> pushAudioEncParams(
            int audioSampleRate,
            int numChannel) {
        ArrayList<com.ixnefen.transcoder.AudioEncParam> audioEncParamList = new ArrayList<>();
        for (AudioEncParam src : audioEncParams()) {
            // Sample rate and channel count come from the capture, not from the AudioEncParam.
            // Samples per frame are derived from the entry's format.
            audioEncParamList.add(new com.ixnefen.transcoder.AudioEncParam(src.dataSource(),
                    src.format(), audioSampleRate, numChannel,
                    2, src.bitrate(),
                    audioSamplesPerFrame(src.format())));
        }
        return audioEncParamList;
    }

    private ArrayList<com.ixnefen.transcoder.VideoEncParam> pushVideoEncParams(int transcoderType,
                                                                                 boolean forceLandscape, boolean useSizeMaxLimit, boolean publishNoTranscode) {
        ArrayList<com.ixnefen.transcoder.VideoEncParam> videoEncParamList = new ArrayList<>();
        for (VideoEncParam src : videoEncParams()) {
            FrameSize size = videoStreamingSize(forceLandscape, src.width(), src.height(),
                    useSizeMaxLimit);
            videoEncParamList.add(new com.ixnefen.transcoder.VideoEncParam(src.dataSource(),
                    publishNoTranscode ? 0
                            : videoEncFormat(transcoderType, src.format()),
                    size.getWidth(), size.getHeight(),
                    1, 1, src.bitrate(), src.fps(), src.keyIntervalSec(), 0, 0,
                    videoEncBitrateMode(src.encBitrateMode()),
                    src.encInputYuvFormat(), src.adjustBrMinRatio(), src.adjustBrMaxRatio(),
                    src.adjustFpsMinRatio(), 0));
        }
        return videoEncParamList;
    }

    private ArrayList<com.ixnefen.transcoder.DataEncParam> pushDataEncParams() {
        ArrayList<com.ixnefen.transcoder.DataEncParam> dataEncParamList = new ArrayList<>();
        for (DataEncParam src : dataEncParams()) {
            dataEncParamList.add(new com.ixnefen.transcoder.DataEncParam(src.dataSource(),
                    src.format(), src.width(),
                    src.height(), src.fps(), src.keyIntervalSec(), src.adjustFpsMinRatio()));
        }
        return dataEncParamList;
    }

    /**
     * Format 14 gives 240, formats 12 and 13 give 2048, and every other value gives 1024.
     */
    static int audioSamplesPerFrame(int audioOutputFormat) {
        if (audioOutputFormat == 14) {
            return 240;
        } else if (audioOutputFormat == 12
                || audioOutputFormat == 13) {
            return 2048;
        } else {
            return 1024;
        }
    }

    /**
     * Maps 0, 1, 2 and 3 to 0, 90, 180 and 270 degrees. Any other input, negative or above 3,
     * returns 0.
     */
    public static int rotationToDegree(int rotation) {
        switch (rotation) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            case 0:
            default:
                return 0;
        }
    }

}
