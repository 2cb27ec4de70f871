package com.valrato.cc.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.valrato.cc.base.BaseApplication;

import java.io.File;

/**
 * The app's stored settings (one SharedPreferences file) plus the session values of the live room
 * that only live while the process does.
 */
public class PrefsUtil {

    /** The screens that read the preferences directly open them as "setting". */
    private static final String PREFS_NAME = "setting";

    // live room session (not stored)
    public static String userId;
    /**
     * These session fields are separate from the stored "userId" and "token" read by getUserId and
     * getToken. Setting one never changes the other.
     */
    public static String currentUserId;
    public static String token;
    public static String sessionId;
    public static String liveId;
    public static String staffId;
    public static String liveOwnerId;
    public static String ownerId;
    public static String operatorId;
    public static String moneyType;

    // chart switches (not stored)
    public static boolean localMode;
    public static boolean reloadChart;
    public static boolean showDefault;

    private static SharedPreferences prefs() {
        // BaseApplication.appContext must be set before the first call. Android keeps one
        // SharedPreferences object per name, so every call shares it.
        return BaseApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stored string, "" when absent. */
    public static String var(String key) {
        // A key stored under another type makes getString throw ClassCastException.
        return prefs().getString(key, "");
    }

    public static void setvar(String key, String value) {
        // apply writes to disk in the background; the new value can be read at once in this
        // process.
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return var(key);
    }

    /** Stored long, 0 when absent. */
    public static long lvar(String key) {
        // A stored 0 and a missing key read the same.
        return prefs().getLong(key, 0L);
    }

    public static void setlvar(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** Id of the logged-in user, "" when nobody is logged in. */
    public static String getUserId() {
        return var("userId");
    }

    /** Session token of the logged-in user, "" when nobody is logged in. */
    public static String getToken() {
        return var("token");
    }

    public static String getUserName() {
        return var("userName");
    }

    /** Name shown for anonymous messages: the stored one, else a generic one. */
    public static String getAnonName() {
        String name = var("anonName");
        // An empty stored name counts as absent.
        return name.length() > 0 ? name : "匿名用户";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives "" when the package info can't be read or has no version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** User agent for the app's web pages: the system one plus the app and its version. */
    public static String getUserAgent() {
        // http.agent may be unset, and then only the app part remains. The result looks like
        // "<system agent> ceceapp/<versionName>".
        String system = System.getProperty("http.agent");
        return (system == null ? "" : system + " ") + "ceceapp/" + getVersionName(BaseApplication.appContext);
    }

    /** The app's cache directory. */
    public static String getFileCachePath() {
        return BaseApplication.appContext.getCacheDir().getAbsolutePath();
    }

    /** Path of a downloaded file of the app, its folder created when missing. */
    public static String getCeceFilePath(String fileName) {
        Context context = BaseApplication.appContext;
        // The external app folder is preferred; files/cece is used when external storage is
        // unavailable.
        File dir = context.getExternalFilesDir("cece");
        if (dir == null) dir = new File(context.getFilesDir(), "cece");
        dir.mkdirs();
        // Only the path is made; the file itself is not created.
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Intent to the system page of this app's details (permissions). */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Text of the first clipboard item, "" when the clipboard holds no text. */
    public static String getClipData(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) return "";
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) return "";
        // Only the first item is read, and an item without text gives "".
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }
}
