/*
 * Lazily creates one xUtils BitmapUtils and returns that same instance on each later call.
 */
package com.valrato.cc.cecehelper;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/** One shared picture loader for the app's screens. */
public class BitmapHelper {
    private static BitmapUtils bitmapUtils;

    public static BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            // Built on the application context so the shared loader never holds a screen.
            bitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return bitmapUtils;
    }
}
