package com.valrato.cc.utils;

import android.content.Context;

/**
 * Small view helpers.
 */
public class CommonUtils {

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        // The + 0.5 rounds positive values: 3 dp at density 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
