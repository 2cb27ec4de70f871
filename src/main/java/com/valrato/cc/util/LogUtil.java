/*
 * Writes to the Android log at debug, info or error level while the shared enabled switch is on.
 * Every level builds its text through join, and the error level also passes on a trailing
 * Throwable so its stack trace is logged.
 */
package com.valrato.cc.util;

import android.util.Log;

/**
 * Log helper: the tag is given, the message parts are joined with " ".
 */
public class LogUtil {

    public static boolean enabled = true;

    public static void d(String tag, Object... msg) {
        if (enabled) Log.d(tag, join(msg));
    }

    public static void i(String tag, Object... msg) {
        if (enabled) Log.i(tag, join(msg));
    }

    public static void e(String tag, Object... msg) {
        if (!enabled) return;
        // A Throwable given as the last part is both printed in the text and handed to Log.e. For
        // example, e("Tag", "copy", uri, ex) logs "copy <uri> <ex>" followed by the trace.
        Throwable t = msg.length > 0 && msg[msg.length - 1] instanceof Throwable ? (Throwable) msg[msg.length - 1] : null;
        Log.e(tag, join(msg), t);
    }

    private static String join(Object[] msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(o instanceof Throwable ? o.toString() : String.valueOf(o));
        }
        return sb.toString();
    }
}
