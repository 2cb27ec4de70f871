package com.valrato.cc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil {

    /** Whether the app may show windows over other apps. */
    public static boolean canDrawOverlays(Context context) {
        // Settings.canDrawOverlays needs API level 23 or later.
        return Settings.canDrawOverlays(context);
    }

    /** Opens the system page where the user grants the overlay permission. */
    public static void manageDrawOverlays(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // NEW_TASK lets the settings page start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
