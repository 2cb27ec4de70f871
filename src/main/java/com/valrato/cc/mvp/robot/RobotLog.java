/*
 * Writes debug messages to the Android log, either under the "Robot" tag or under a tag the caller
 * gives.
 */
package com.valrato.cc.mvp.robot;

import android.util.Log;

/**
 * Debug log of the robot page.
 */
public class RobotLog {
    private static final String TAG = "Robot";

    public static void D(String message) {
        Log.d(TAG, message);
    }

    public static void D(String tag, String message) {
        Log.d(tag, message);
    }
}
