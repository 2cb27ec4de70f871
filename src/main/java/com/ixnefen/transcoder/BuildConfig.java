package com.ixnefen.transcoder;

/**
 * Build switches of the transcoder module; the TEST_ ones turn on test-only behaviour and are off
 * in release builds.
 */
public final class BuildConfig {
    public static final boolean TEST_AUDIO_CAP_STUCK = false;
    public static final boolean TEST_DUMP_YUV = false;
    public static final boolean TEST_DUMP_H264 = false;
    public static final boolean TEST_ANALYSE_DELAY = false;
    public static final boolean TEST_DUMP_PCM = false;
}
