package com.ixnefen.transcoder.encoder;

import com.ixnefen.third_party.VideoFrame;

/**
 * A video encoder: takes the source's frames.
 */
public abstract class BaseVideoEncoder extends MediaEncoder {
    public BaseVideoEncoder(int codecType, int type, int sourceId, int id) {
        super(codecType, type, sourceId, id);
    }

    /**
     * Called for every source frame; each encoder decides whether to use it, and PreviewEncoder
     * drops frames while inactive.
     */
    public abstract void onFrame(VideoFrame frame);
}
