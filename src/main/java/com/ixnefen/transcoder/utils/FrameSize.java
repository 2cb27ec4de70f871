/*
 * An immutable width, height and frame rate, where an fps of 0 means no rate is known.
 */
package com.ixnefen.transcoder.utils;

/**
 * A video frame size, with the frame rate when it describes a stream.
 */
public class FrameSize {
    private final int width;
    private final int height;
    private final int fps;

    public FrameSize(int width, int height) {
        this(width, height, 0);
    }

    public FrameSize(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    @Override
    public String toString() {
        // The rate is appended only when positive: 1280x720@30, but 1280x720 for fps 0.
        return width + "x" + height + (fps > 0 ? "@" + fps : "");
    }
}
