/*
 * Writes a log line, then initialises the app-center platform SDK with the application and an app
 * key held in a static field.
 */
package com.solnotor.app.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.meizu.mstore.sdk.MzAppCenterPlatform;

public class MeiZuUtil {

    private static String MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY";
    private static int ACTIVITY_REQUEST_CODE_AUTH = 2020;

    public static void initMeizuSDK(Application app, Activity activity){
        Log.i("webSocket", "mainapp----initMeizuSDK ---------> ");
        MzAppCenterPlatform.Companion.init(app, MEIZU_APP_KEY);

    }
}
