/*
 * Converts dp and sp sizes to pixels using the context's display metrics.
 */
package com.meizu.pay.base.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dipToPixel(Context context, float dip) {
        // The result is rounded to whole pixels: at density 1.5, 3 dp gives 4.5, which rounds to
        // 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    public static float spToPixel(Context context, float sp) {
        // Left unrounded; sp also scales with the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
