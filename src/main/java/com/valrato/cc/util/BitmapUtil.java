package com.valrato.cc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of views and the share pictures made from them.
 */
public class BitmapUtil {

    /** Picture of the view with the given id; for a ScrollView its whole content. */
    public static Bitmap getRootBitmap(Activity activity, int viewId) {
        // Null when the activity has no view with that id.
        View view = activity.findViewById(viewId);
        if (view == null) return null;
        View content = view;
        // A ScrollView is only as tall as the screen; its single child holds the whole scrolled
        // content, so that child is drawn instead.
        if (view instanceof ScrollView && ((ViewGroup) view).getChildCount() > 0) {
            content = ((ViewGroup) view).getChildAt(0);
        }
        // Before layout a view measures 0, and a bitmap cannot be created with a side of 0, so
        // each side is at least 1.
        int width = Math.max(1, content.getWidth());
        int height = Math.max(1, content.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White under the view so transparent parts do not turn black once saved as JPEG.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);
        return bitmap;
    }

    /** The three pictures stacked top to bottom, each scaled to the width of the largest one. */
    public static Bitmap mergeBitmap(Context context, Bitmap top, Bitmap middle, Bitmap bottom) {
        return stack(top, middle, bottom);
    }

    /** The two pictures stacked top to bottom, each scaled to the width of the wider one. */
    public static Bitmap mergeBitmap(Context context, Bitmap top, Bitmap bottom) {
        return stack(top, null, bottom);
    }

    /** header, content and footer stacked; the header is left out when withHeader is false. */
    public static Bitmap mergeBitmap(Context context, Bitmap header, Bitmap content, Bitmap footer, boolean withHeader) {
        return stack(withHeader ? header : null, content, footer);
    }

    private static Bitmap stack(Bitmap... parts) {
        int width = 0;
        // the largest picture (the screenshot) sets the width
        long area = 0;
        for (Bitmap b : parts) {
            // The product is taken as a long, since width times height of a large picture can
            // exceed an int.
            if (b != null && (long) b.getWidth() * b.getHeight() > area) {
                area = (long) b.getWidth() * b.getHeight();
                width = b.getWidth();
            }
        }
        // Every part null: there is nothing to draw, and the result is null.
        if (width == 0) return null;
        int height = 0;
        for (Bitmap b : parts) {
            if (b != null) height += scaledHeight(b, width);
        }
        // All parts are scaled to the one width, so the result has no side margins.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Bitmap b : parts) {
            if (b == null) continue;
            int h = scaledHeight(b, width);
            canvas.drawBitmap(b, null, new Rect(0, y, width, y + h), null);
            y += h;
        }
        return result;
    }

    private static int scaledHeight(Bitmap b, int width) {
        // Height keeps the aspect ratio at the new width: a 540x100 part at width 1080 becomes 200
        // high. At least 1 so a tiny part still gets a row.
        return Math.max(1, Math.round(b.getHeight() * (float) width / b.getWidth()));
    }

    /** Writes the picture as JPEG into the app's cache folder; returns its path, null on failure. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) return null;
        // The external cache can be unavailable, for example with no shared storage; then the
        // internal cache is used.
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        // The same name overwrites the earlier file.
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("BitmapUtil", "saveBitmap", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
