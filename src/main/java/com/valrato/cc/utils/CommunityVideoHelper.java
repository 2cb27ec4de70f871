package com.valrato.cc.utils;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * Recorder settings for the video recorder (MediaRecorderActivity): a community video post or the
 * short video of the user's profile.
 */
public class CommunityVideoHelper {

    /**
     * These keys must match the ones MediaRecorderActivity reads from the Bundle.
     */
    public static final String MAX_DURATION = "maxDuration";
    public static final String MIN_DURATION = "minDuration";
    public static final String VIDEO_WIDTH = "videoWidth";
    public static final String VIDEO_HEIGHT = "videoHeight";
    public static final String VIDEO_BITRATE = "videoBitrate";
    public static final String OUTPUT_DIR = "outputDir";

    /** A video post of a community group: up to 60 s. */
    public static Bundle initCommunityVideo(Context context) {
        // Durations are in milliseconds: at most 60 000 and at least 3 000.
        return settings(context, 60 * 1000, 3 * 1000);
    }

    /** The profile's short video: up to 15 s. */
    public static Bundle initSmallVideo(Context context) {
        return settings(context, 15 * 1000, 3 * 1000);
    }

    private static Bundle settings(Context context, int maxMillis, int minMillis) {
        Bundle bundle = new Bundle();
        bundle.putInt(MAX_DURATION, maxMillis);
        bundle.putInt(MIN_DURATION, minMillis);
        // 480 × 640 is portrait, since the height is greater than the width.
        bundle.putInt(VIDEO_WIDTH, 480);
        bundle.putInt(VIDEO_HEIGHT, 640);
        // 1200 * 1024 gives a bitrate value of 1 228 800.
        bundle.putInt(VIDEO_BITRATE, 1200 * 1024);
        // Files go to the internal files/video folder when external storage is unavailable; the
        // folder is created here.
        File dir = context.getExternalFilesDir("video");
        if (dir == null) dir = new File(context.getFilesDir(), "video");
        dir.mkdirs();
        bundle.putString(OUTPUT_DIR, dir.getAbsolutePath());
        return bundle;
    }
}
