package com.ixnefen.transcoder;

import android.util.Log;

/**
 * SDK log: s for severe (info) lines, e for errors. Lines go to logcat only when console
 * output is on, and are always counted so callers can tell the log is alive.
 */
public final class PSLog {
    /**
     * Starts false, so nothing reaches logcat until setLogToConsole(true) is called.
     */
    private static volatile boolean logToConsole;
    private static volatile long lines;

    private PSLog() {}

    /**
     * Only switches logcat output; s and e count every line either way.
     */
    public static void setLogToConsole(boolean enabled) {
        logToConsole = enabled;
    }

    public static void s(String tag, String msg) {
        lines++;
        if (logToConsole) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        lines++;
        if (logToConsole) {
            Log.e(tag, msg);
        }
    }

    public static long lineCount() {
        return lines;
    }
}
