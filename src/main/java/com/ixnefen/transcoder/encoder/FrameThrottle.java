package com.ixnefen.transcoder.encoder;

/**
 * Lets at most one frame through per interval (ms).
 */
public class FrameThrottle {
    private volatile int intervalMs;
    /**
     * -1 means no frame has passed yet, so the first frame always passes.
     */
    private long lastFrameMs = -1;

    public FrameThrottle(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public synchronized void reset() {
        lastFrameMs = -1;
    }

    /**
     * Not synchronized; the new interval applies from the next allow call.
     */
    public void setInterval(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    /**
     * True when a frame at timeMs may pass (and is counted as the last one).
     */
    public synchronized boolean allow(long timeMs) {
        // With a 33 ms interval, frames at 0, 20 and 40 give pass, drop, pass. Dropped frames do
        // not move lastFrameMs, and an interval of 0 lets every frame through.
        if (lastFrameMs >= 0 && timeMs - lastFrameMs < intervalMs) {
            return false;
        }
        lastFrameMs = timeMs;
        return true;
    }
}
