// Stand-in for KLog (com.socks.library, not served by any registry): the level methods the app
// calls, written to android.util.Log. A call with one argument logs under the default tag; a call
// with a tag logs its arguments joined by spaces (a Throwable as its stack trace).
package com.socks.library;

import android.util.Log;

/**
 * Messages carry no caller location here, while KLog itself prefixes each one with the calling
 * class, method and line.
 */
public final class KLog {

    private static final String DEFAULT_TAG = "KLog";

    private KLog() {
    }

    public static void v(Object msg) {
        Log.v(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void v(String tag, Object... objects) {
        Log.v(tag, join(objects));
    }

    public static void d(Object msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object... objects) {
        Log.d(tag, join(objects));
    }

    public static void i(Object msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String tag, Object... objects) {
        Log.i(tag, join(objects));
    }

    public static void e(Object msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... objects) {
        Log.e(tag, join(objects));
    }

    /** Logs at ASSERT level. */
    public static void a(Object msg) {
        Log.println(Log.ASSERT, DEFAULT_TAG, String.valueOf(msg));
    }

    private static String join(Object... objects) {
        if (objects == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            Object o = objects[i];
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
