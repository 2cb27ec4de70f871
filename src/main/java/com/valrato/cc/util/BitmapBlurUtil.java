/*
 * Blurs a picture cheaply by shrinking it eightfold on each side, box-blurring the small pixel
 * array in place with one pass along the rows and one along the columns, and scaling the result
 * back to the source size. Working on about 1/64 of the pixels keeps the loops small, and scaling
 * back up spreads the blur further.
 */
package com.valrato.cc.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred backgrounds: the picture is shrunk, box-blurred and handed back at its first size.
 */
public class BitmapBlurUtil {

    /**
     * E.g. 800x600 is blurred at 100x75.
     */
    private static final int SCALE = 8;
    /**
     * Each output pixel averages up to 7 neighbours: itself and 3 on each side.
     */
    private static final int RADIUS = 3;

    public static Bitmap big(Context context, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Math.max keeps at least one pixel for pictures narrower or shorter than SCALE.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // A row pass followed by a column pass gives a 7x7 box average away from the edges.
        blur(pixels, w, h, true);
        blur(pixels, w, h, false);
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /** One pass of a box blur along the rows (horizontal) or the columns. */
    private static void blur(int[] pixels, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                // Copies the line first so every average reads values from before this pass, not
                // ones already blurred earlier in the same line.
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only real pixels, so e.g. i = 0
                // averages 4 values instead of 7.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha from becoming negative when its top bit is
                    // set.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
