package com.meizu.statsapp.v3.lib.plugin.utils.log;

import android.util.Log;

/**
 * Log output of the statistics SDK; every line carries the "UsageStats" prefix before its tag.
 */
public class Logger {
    /**
     * Every tag becomes "UsageStats_" + tag, so logcat can be filtered by the prefix.
     */
    private static final String PREFIX = "UsageStats_";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }
}
