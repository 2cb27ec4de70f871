/*
 * Loads a Typeface from a font file path, returning null when the file does not exist, so callers
 * must handle a null typeface.
 */
package com.meizu.pay.base.util;

import android.graphics.Typeface;

import java.io.File;

public class TypefaceUtil {

    private static final String TAG = "TypefaceUtil";

    public static Typeface getFontTypeface(String filePath) {
        Typeface tf = null;
        java.io.File file = new java.io.File(filePath);
        if (file.exists()) {
            // return the font
            tf = Typeface.createFromFile(filePath);
        }
        return tf;
    }

    public static Typeface getSFDINMediumTypeface() {
        String fontPath = "/system/fonts/SFDIN-Medium.otf";
        return getFontTypeface(fontPath);
    }

}
