package com.ixnefen.third_party;

import android.graphics.Bitmap;

/**
 * Frame listener types of the renderer.
 */
public class l {
    /**
     * Gets a bitmap of the next rendered frame.
     */
    public interface b_2 {
        /**
         * Called with a newly created bitmap; t drops the listener after one frame.
         */
        void onFrame(Bitmap frame);
    }
}
