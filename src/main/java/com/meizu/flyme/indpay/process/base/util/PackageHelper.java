package com.meizu.flyme.indpay.process.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {

    /**
     * The version name of the running app, or "" when it cannot be read.
     */
    public static String getMyVersion(Context context) {
        try {
            // versionName is null when the manifest sets none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
