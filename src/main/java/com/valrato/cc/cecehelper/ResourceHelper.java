/*
 * Three static lookups by resource id. Each one needs BaseApplication.appContext to be set before
 * its first call. Colours and drawables go through ContextCompat, which picks the right framework
 * call for the running platform level.
 */
package com.valrato.cc.cecehelper;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.valrato.cc.base.BaseApplication;

/**
 * Resources read through the application context, for code that holds no Context.
 */
public class ResourceHelper {

    public static String getString(int resId) {
        return BaseApplication.appContext.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(BaseApplication.appContext, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(BaseApplication.appContext, resId);
    }
}
