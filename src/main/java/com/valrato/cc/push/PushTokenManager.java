package com.valrato.cc.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Push tokens of the phone makers' push channels, and the data a tapped push notification
 * carries. isAppRunning is true while the app's main screen is alive.
 */
public class PushTokenManager {

    public static final PushTokenManager INSTANCE = new PushTokenManager();

    public static boolean isAppRunning;

    private static final String KEY_CHANNEL = "pushChannel";
    private static final String KEY_TOKEN = "pushToken";

    private PushTokenManager() {
    }

    /** Keeps the token a push channel ("huawei", ...) gave this device; extra is kept with it when given. */
    public void setToken(String channel, String token, String extra) {
        PrefsUtil.setvar(KEY_CHANNEL, channel);
        PrefsUtil.setvar(KEY_TOKEN, token);
        // A null extra leaves the stored extra as it was. The extra is kept under "pushTokenExtra"
        // (KEY_TOKEN + "Extra").
        if (extra != null) {
            PrefsUtil.setvar(KEY_TOKEN + "Extra", extra);
        }
    }

    /** Forgets the token of the previous session. */
    public void deleteToken(Context context) {
        // Stores empty strings rather than removing the keys, so readers must treat "" as no
        // token.
        PrefsUtil.setvar(KEY_CHANNEL, "");
        PrefsUtil.setvar(KEY_TOKEN, "");
        PrefsUtil.setvar(KEY_TOKEN + "Extra", "");
    }

    /**
     * The data of a tapped push ("type", "router", ...): the intent's text extras, or the query of
     * its data URI. Null when the intent carries none.
     */
    public Map<String, String> intentDataFormat(Intent intent) {
        if (intent == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Only String extras are kept; numbers and other types are left out.
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        Uri uri = intent.getData();
        // The query is read after the extras, so a key present in both takes the URI's value.
        if (uri != null && uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                // For a repeated query key, only its first value is kept.
                map.put(key, uri.getQueryParameter(key));
            }
        }
        // An empty map becomes null, so callers only need to test for null.
        return map.isEmpty() ? null : map;
    }

    /** Tells the server that a push of this type, leading to router, was opened. */
    public void internetCallback(String type, String router) {
        // A null or empty router is sent as "", while type is sent as given.
        Analytics.sendEvent(BaseApplication.appContext, "push_open", type, TextUtils.isEmpty(router) ? "" : router);
    }
}
