/*
 * Reads and writes single string values in a preferences file the caller names, through the
 * application context. Writes use apply, so the disk write is queued while reads see the new value
 * at once.
 */
package com.valrato.cc.util;

import android.content.Context;

import com.valrato.cc.base.BaseApplication;

/**
 * Values kept in a named preferences file of the app.
 */
public class SpUtil {

    public static void setString(String file, String key, String value) {
        BaseApplication.appContext.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(String file, String key, String defaultValue) {
        return BaseApplication.appContext.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
