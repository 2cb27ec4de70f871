/*
 * Makes a rounded-corner copy of a bitmap by masking. A round rectangle is painted into a blank
 * transparent bitmap of the same size, and the source is then drawn with SRC_IN so it keeps only
 * the pixels under that shape.
 */
package com.valrato.cc.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    /** Copy of the picture with rounded corners of the given radii. */
    public static Bitmap fillet(Bitmap bitmap, int radiusX, int radiusY) {
        // ARGB_8888 has an alpha channel, which the transparent corners need.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radiusX, radiusY, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the corners
        // outside the round rectangle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }
}
