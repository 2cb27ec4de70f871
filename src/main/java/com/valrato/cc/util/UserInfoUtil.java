package com.valrato.cc.util;

/**
 * The logged-in user's data as stored in the preferences.
 */
public class UserInfoUtil {

    public static String getUserId() {
        // This is the stored id, "" after logout, not the session field PrefsUtil.userId.
        return PrefsUtil.getUserId();
    }
}
