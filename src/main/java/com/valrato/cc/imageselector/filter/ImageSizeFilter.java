package com.valrato.cc.imageselector.filter;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Turns down pictures smaller than minWidth x minHeight pixels and files larger than maxSize bytes.
 * Files that are not pictures (videos) are only checked for their size.
 */
public class ImageSizeFilter {
    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public ImageSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    /** Whether the file at path may be picked. */
    public boolean accept(String path) {
        File file = new File(path);
        // length() is 0 for a missing file, so such a path passes this check.
        if (file.length() > maxSize) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Not decodable as a picture (a video, say): only the size counts.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return true;
        }
        // Both sides must reach the minimum: 800x400 with a 500x500 minimum is turned down.
        return options.outWidth >= minWidth && options.outHeight >= minHeight;
    }
}
