/*
 * Locks an Activity's requested orientation to the way the display is currently rotated,
 * translating Surface rotation constants into ActivityInfo orientation constants.
 */
package com.meizu.unionpay_sdk_wrapper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

public class ScreenUtil {

    //保持转屏状态
    public static final String FORCE_ROTATION = "force_rotation";


    /**
     * Requests the fixed orientation that matches the current rotation, e.g. ROTATION_90 becomes
     * SCREEN_ORIENTATION_LANDSCAPE, so later rotation of the device no longer turns the layout.
     */
    protected static final void lockCurrentOrientation(Activity activity) {
        int currentRotation = getDisplayRotation(activity);
        activity.setRequestedOrientation(rotationToOrientation(currentRotation));
    }


    /**
     * orientation goes through rotationToOrientation, so callers must pass a Surface rotation
     * value, not an ActivityInfo constant.
     */
    protected static final void lockOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(rotationToOrientation(orientation));
    }

    /**
     * 获得当前屏幕旋转的角度
     */
    protected final static int getDisplayRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    protected static final int rotationToOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

            case Surface.ROTATION_0:
            // Any value outside the four rotations falls back to portrait.
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

}
