package com.ixnefen.third_party;

/**
 * One video frame: a buffer with its rotation and capture timestamp. The encoder keeps one
 * instance and re-points it at every texture it receives (see reset).
 */
public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    public interface TextureBuffer extends Buffer {
        enum Type {
            OES,
            RGB
        }

        Type getType();

        int getTextureId();
    }

    private Buffer buffer;
    private int rotation;
    private int frameIndex;
    private long timestampNs;

    public VideoFrame() {
    }

    /**
     * Overwrites every field in place, so anyone still holding this frame sees the new buffer. Do
     * not keep it past the call that received it.
     */
    public void reset(Buffer buffer, int rotation, int frameIndex, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.frameIndex = frameIndex;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
