/*
 * Pins an activity's requested orientation to a display rotation, either the current one or one
 * the caller supplies, by mapping Surface rotation constants to ActivityInfo orientation
 * constants.
 */
package com.meizu.pay.base.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

public class ScreenUtil {
    public static final String FORCE_ROTATION_KEY = "force_rotation";

    public static final void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(toActivityOrientation(getRotation(activity)));
    }

    public static final void lockOrientation(Activity activity, int rotation) {
        activity.setRequestedOrientation(toActivityOrientation(rotation));
    }

    public static final int getRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * For example, ROTATION_90 maps to LANDSCAPE and ROTATION_270 to REVERSE_LANDSCAPE. Any value
     * outside the four constants falls back to PORTRAIT.
     */
    private static final int toActivityOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

}
