package com.ixnefen.third_party;

import android.graphics.Bitmap;

/**
 * Frame listener types of the renderer.
 */
public class EglRenderer {
    /**
     * Gets a bitmap of the next rendered frame.
     */
    public interface FrameListener {
        /**
         * Each call brings a newly created bitmap.
         */
        void onFrame(Bitmap frame);
    }
}
