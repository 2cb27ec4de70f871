package com.ixnefen.libaec;

/**
 * Debug log of the AEC module; lines go to the logger the transcoder installs, if any.
 */
public final class Logging {
    public interface Logger {
        void severe(String tag, String msg);

        void error(String tag, String msg, Throwable e);
    }

    /**
     * Volatile so that setLogger on any thread is seen. d and e copy it once, so a concurrent
     * setLogger(null) cannot null it between the check and the call.
     */
    private static volatile Logger logger;

    private Logging() {}

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void d(String tag, String msg) {
        Logger l = logger;
        if (l != null) {
            // Debug lines go to severe.
            l.severe(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        Logger l = logger;
        if (l != null) {
            l.error(tag, msg, e);
        }
    }
}
