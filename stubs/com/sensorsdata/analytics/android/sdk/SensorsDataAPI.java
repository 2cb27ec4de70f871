// Stand-in for Sensors Analytics' SensorsDataAPI (not served by any registry): keeps the logged-in
// id and writes tracked events to the log; nothing is sent.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

import org.json.JSONObject;

public class SensorsDataAPI {

    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private String loginId;

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void login(String loginId) {
        this.loginId = loginId;
        Log.d(TAG, "login " + loginId);
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties + " user " + loginId);
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        Log.d(TAG, "trackInstallation " + eventName + " " + properties);
    }
}
