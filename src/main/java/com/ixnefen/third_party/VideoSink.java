package com.ixnefen.third_party;

/**
 * Video sink: receives every rendered frame.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
