package com.meizu.flyme.indpay.process.base.util;

import android.view.Surface;

/**
 * The screen rotation (Surface.ROTATION_*) the pay screens were locked to; portrait until set.
 */
public class ScreenHelper {
    private static int rotation = Surface.ROTATION_0;

    public static void setScreenRotation(int screenRotation) {
        rotation = screenRotation;
    }

    public static boolean isLandscape() {
        // Only 90 and 270 count as landscape; any other value, unknown ones included, counts as
        // portrait.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }
}
