package com.valrato.cc.listener;

import android.graphics.Bitmap;

/**
 * Result of picking and uploading a picture for a post.
 */
public interface ImageResultListener {

    /** The upload finished: the picture, where it went, and whether it succeeded. */
    void upLoadResult(Bitmap bitmap, String path, boolean success);

    /** The picture is ready: the bitmap and its uploaded key (null when there is none). */
    void getImageSuccess(Bitmap bitmap, String path);
}
