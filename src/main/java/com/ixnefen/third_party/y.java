package com.ixnefen.third_party;

/**
 * Video sink: receives every rendered frame.
 */
public interface y {
    /**
     * Called once for each rendered frame.
     */
    void onFrame(VideoFrame frame);
}
