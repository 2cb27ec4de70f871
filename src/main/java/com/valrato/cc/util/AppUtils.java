package com.valrato.cc.util;

import android.content.Context;
import android.os.Build;

/**
 * App and device facts; the user values come from PrefsUtil.
 */
public class AppUtils {

    public static String getUserId() {
        return PrefsUtil.getUserId();
    }

    public static String getUserName() {
        return PrefsUtil.getUserName();
    }

    public static String var(String key) {
        return PrefsUtil.var(key);
    }

    public static void setvar(String key, String value) {
        PrefsUtil.setvar(key, value);
    }

    public static String getAppVersionName(Context context) {
        return PrefsUtil.getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return PrefsUtil.getVersionCode(context);
    }

    /** True when the device maker's name contains the given brand, e.g. "meizu". */
    public static boolean isDeviceSym(String brand) {
        // Checks manufacturer and brand together, lower-cased, so a match in either one counts. A
        // null brand gives false.
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        return brand != null && maker.contains(brand.toLowerCase());
    }

    /** One line about the phone, put in front of feedback messages. */
    public static String getHandSetInfo(Context context) {
        // The version text comes from PrefsUtil through getAppVersionName.
        return "手机型号:" + Build.MANUFACTURER + " " + Build.MODEL
                + ",系统版本:Android " + Build.VERSION.RELEASE
                + ",应用版本:" + getAppVersionName(context);
    }
}
