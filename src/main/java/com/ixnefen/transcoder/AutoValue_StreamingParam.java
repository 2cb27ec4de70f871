package com.ixnefen.transcoder;

import java.util.List;

/**
 * The value class and builder behind StreamingParam. StreamingParam's builder type is the
 * top-level com.ixnefen.transcoder.Builder, which AutoValue cannot generate, so this class is
 * written out here.
 */
final class AutoValue_StreamingParam extends StreamingParam {
    private final int type;
    private final String url;
    private final String localRecordPath;
    private final int localRecordResetSize;
    private final int delayMs;
    private final long fpsReportInterval;
    private final List<AudioEncParam> audioEncParams;
    private final List<VideoEncParam> videoEncParams;
    private final List<DataEncParam> dataEncParams;

    /**
     * Reached only through Builder.build, which rejects every null, so equals and hashCode call
     * methods on the fields without null checks.
     */
    private AutoValue_StreamingParam(int type, String url, String localRecordPath, int localRecordResetSize,
                                     int delayMs, long fpsReportInterval, List<AudioEncParam> audioEncParams,
                                     List<VideoEncParam> videoEncParams, List<DataEncParam> dataEncParams) {
        this.type = type;
        this.url = url;
        this.localRecordPath = localRecordPath;
        this.localRecordResetSize = localRecordResetSize;
        this.delayMs = delayMs;
        this.fpsReportInterval = fpsReportInterval;
        // The three lists are stored as passed, not copied, so changing a list after build changes
        // this value's equals and hashCode.
        this.audioEncParams = audioEncParams;
        this.videoEncParams = videoEncParams;
        this.dataEncParams = dataEncParams;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String localRecordPath() {
        return localRecordPath;
    }

    @Override
    public int localRecordResetSize() {
        return localRecordResetSize;
    }

    @Override
    public int delayMs() {
        return delayMs;
    }

    @Override
    public long fpsReportInterval() {
        return fpsReportInterval;
    }

    @Override
    public List<AudioEncParam> audioEncParams() {
        return audioEncParams;
    }

    @Override
    public List<VideoEncParam> videoEncParams() {
        return videoEncParams;
    }

    @Override
    public List<DataEncParam> dataEncParams() {
        return dataEncParams;
    }

    @Override
    public com.ixnefen.transcoder.Builder toBuilder() {
        // The copied builder has every property set, so build() on it succeeds without further
        // calls.
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "StreamingParam{type=" + type + ", url=" + url + ", localRecordPath=" + localRecordPath
                + ", localRecordResetSize=" + localRecordResetSize + ", delayMs=" + delayMs + ", fpsReportInterval="
                + fpsReportInterval + ", audioEncParams=" + audioEncParams + ", videoEncParams=" + videoEncParams
                + ", dataEncParams=" + dataEncParams + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any StreamingParam and compares through its accessors, so an instance of another
        // subclass with the same properties is equal.
        if (!(o instanceof StreamingParam)) {
            return false;
        }
        StreamingParam that = (StreamingParam) o;
        // Lists compare element by element in order, so the same tracks in another order are not
        // equal.
        return type == that.type() && url.equals(that.url()) && localRecordPath.equals(that.localRecordPath())
                && localRecordResetSize == that.localRecordResetSize() && delayMs == that.delayMs()
                && fpsReportInterval == that.fpsReportInterval() && audioEncParams.equals(that.audioEncParams())
                && videoEncParams.equals(that.videoEncParams()) && dataEncParams.equals(that.dataEncParams());
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and xors in the next field; int overflow wraps, which is
        // harmless for a hash. A field added to equals must be folded in here as well, or equal
        // values could hash differently.
        int h = type;
        h = h * 1000003 ^ url.hashCode();
        h = h * 1000003 ^ localRecordPath.hashCode();
        h = h * 1000003 ^ localRecordResetSize;
        h = h * 1000003 ^ delayMs;
        h = h * 1000003 ^ Long.hashCode(fpsReportInterval);
        h = h * 1000003 ^ audioEncParams.hashCode();
        h = h * 1000003 ^ videoEncParams.hashCode();
        h = h * 1000003 ^ dataEncParams.hashCode();
        return h;
    }

    static final class Builder extends com.ixnefen.transcoder.Builder {
        /**
         * Boxed so that null means "not set"; build() reports every property still null.
         */
        private Integer type;
        private String url;
        private String localRecordPath;
        private Integer localRecordResetSize;
        private Integer delayMs;
        private Long fpsReportInterval;
        private List<AudioEncParam> audioEncParams;
        private List<VideoEncParam> videoEncParams;
        private List<DataEncParam> dataEncParams;

        Builder() {
        }

        /**
         * Copies from any StreamingParam, not only this class.
         */
        private Builder(StreamingParam source) {
            type = source.type();
            url = source.url();
            localRecordPath = source.localRecordPath();
            localRecordResetSize = source.localRecordResetSize();
            delayMs = source.delayMs();
            fpsReportInterval = source.fpsReportInterval();
            audioEncParams = source.audioEncParams();
            videoEncParams = source.videoEncParams();
            dataEncParams = source.dataEncParams();
        }

        @Override
        public com.ixnefen.transcoder.Builder type(int type) {
            this.type = type;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder url(String url) {
            // Reference properties reject null at once, so an unset value shows up in build() and
            // a null one fails here.
            if (url == null) {
                throw new NullPointerException("Null url");
            }
            this.url = url;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder localRecordPath(String localRecordPath) {
            if (localRecordPath == null) {
                throw new NullPointerException("Null localRecordPath");
            }
            this.localRecordPath = localRecordPath;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder localRecordResetSize(int localRecordResetSize) {
            this.localRecordResetSize = localRecordResetSize;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder delayMs(int delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder fpsReportInterval(long fpsReportInterval) {
            this.fpsReportInterval = fpsReportInterval;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder audioEncParams(List<AudioEncParam> audioEncParams) {
            if (audioEncParams == null) {
                throw new NullPointerException("Null audioEncParams");
            }
            this.audioEncParams = audioEncParams;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder videoEncParams(List<VideoEncParam> videoEncParams) {
            if (videoEncParams == null) {
                throw new NullPointerException("Null videoEncParams");
            }
            this.videoEncParams = videoEncParams;
            return this;
        }

        @Override
        public com.ixnefen.transcoder.Builder dataEncParams(List<DataEncParam> dataEncParams) {
            if (dataEncParams == null) {
                throw new NullPointerException("Null dataEncParams");
            }
            this.dataEncParams = dataEncParams;
            return this;
        }

        @Override
        public StreamingParam build() {
            // Collects every missing name before throwing, so one exception lists them all, e.g.
            // "Missing required properties: url delayMs".
            String missing = "";
            if (type == null) {
                missing += " type";
            }
            if (url == null) {
                missing += " url";
            }
            if (localRecordPath == null) {
                missing += " localRecordPath";
            }
            if (localRecordResetSize == null) {
                missing += " localRecordResetSize";
            }
            if (delayMs == null) {
                missing += " delayMs";
            }
            if (fpsReportInterval == null) {
                missing += " fpsReportInterval";
            }
            if (audioEncParams == null) {
                missing += " audioEncParams";
            }
            if (videoEncParams == null) {
                missing += " videoEncParams";
            }
            if (dataEncParams == null) {
                missing += " dataEncParams";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The boxed fields unbox here; every one was checked for null above.
            return new AutoValue_StreamingParam(type, url, localRecordPath, localRecordResetSize, delayMs,
                    fpsReportInterval, audioEncParams, videoEncParams, dataEncParams);
        }
    }
}
