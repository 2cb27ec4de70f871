/*
 * Singleton Logger that sends severe (s) and error (e) messages to PSLog; the static logSevere and
 * logError do the same without the instance.
 */
package com.ixnefen.pi_iroom.impl;

import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.transcoder.PSLog;

public class AndroidPSLogger implements Logger {

    /**
     * The private constructor makes getInstance the only way to obtain this Logger.
     */
    private AndroidPSLogger() {}

    private static final AndroidPSLogger INSTANCE = new AndroidPSLogger();

    public static AndroidPSLogger getInstance() {

        return INSTANCE;
    }

    public static void logSevere(String tag, String desc) {

        PSLog.s(tag, desc);
    }

    public static void logError(String tag, String desc) {

        PSLog.e(tag, desc);
    }

    @Override
    public void s(String tag, String msg) {

        logSevere(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        logError(tag, msg);
    }
}
