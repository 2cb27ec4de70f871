/*
 * Wraps PackageManager lookups and activity launches so callers can check whether a package is
 * installed, whether it handles an action or a URI, and open it. Lookups go through the
 * application context's package manager, while launches use the context passed in. Empty names,
 * actions or schemes short-circuit to false or to doing nothing. An ActivityNotFoundException on
 * launch is logged, not thrown, and no state is kept between calls.
 */
package com.meizu.pay.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class PackageHelper {
    private static final String TAG = PackageHelper.class.getName();
    private static final String MSTORE_PACKAGE = "com.meizu.mstore";
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * Returns true only when getApplicationInfo resolves the name. An uninstalled package makes it
     * throw NameNotFoundException, which becomes false. Flags 0 asks for no extra metadata.
     */
    public static boolean hasPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            Log.v(TAG, "ApplicationInfo :" + info);
            return info == null ? false : true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, "package not found" + packageName);
            return false;
        }
    }

    public static boolean hasAppCenterInstalled(Context context) {
        return hasPackageInstalled(context, MSTORE_PACKAGE);
    }

    public static boolean hasAliPayInstalled(Context context) {
        return hasPackageInstalled(context, ALIPAY_PACKAGE);
    }

    /**
     * Opens the package's launcher entry. A package with no launchable activity makes
     * getLaunchIntentForPackage return null, and the method then returns silently, so callers
     * cannot tell whether anything started.
     */
    public static void startAppByPackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "startAppByPackageName packageName is null!!!");
            return;
        }
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            Intent intent =  packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context. CLEAR_TOP drops any activities above an existing instance. setFlags
            // replaces the flags the launch intent already carried.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException activityNotFoundException) {
            Log.w(TAG, "startAppByPackageName throw ActivityNotFoundException" + activityNotFoundException.getMessage());
        }
    }

    /**
     * Starts whatever activity handles the implicit action. When packageName is empty the intent
     * is not tied to a package, so the system picks among all handlers.
     */
    public static void startAppByAction(Context context, String packageName, String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        try {
            Intent intent = new Intent(action);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException activityNotFoundException) {
            Log.w(TAG, "startAppByPackageName throw ActivityNotFoundException" + activityNotFoundException.getMessage());
        }
    }

    /**
     * Same as startAppByAction, but the intent has no action and resolves only on the data URI
     * parsed from the scheme string.
     */
    public static void startAppByScheme(Context context, String packageName, String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return;
        }
        try {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            if (!TextUtils.isEmpty(scheme)) {
                intent.setData(Uri.parse(scheme));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException activityNotFoundException) {
            Log.w(TAG, "startAppByPackageName throw ActivityNotFoundException" + activityNotFoundException.getMessage());
        }
    }

    /**
     * Lists activities that handle the action with MATCH_DEFAULT_ONLY, which keeps only those in
     * the DEFAULT category. It returns true at the first one owned by packageName. Unlike the
     * launch methods, an empty package name gives false here.
     */
    public static boolean supportAction(Context context, String action, String packageName) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent(action);
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps != null && apps.size() > 0) {
            for (ResolveInfo info : apps) {
                if (packageName.equals(info.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors supportAction with a data URI in place of an action, so it can confirm a package
     * before startAppByScheme is called with the same pair.
     */
    public static boolean supportScheme(Context context, String scheme, String packageName) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(scheme));
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps != null && apps.size() > 0) {
            for (ResolveInfo info : apps) {
                if (packageName.equals(info.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when at least one activity resolves for the intent under MATCH_DEFAULT_ONLY, whichever
     * package owns it.
     */
    public final static boolean isIntentExist(Context context, Intent intent) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps != null && apps.size() > 0) {
            return true;
        }
        return false;
    }
}
