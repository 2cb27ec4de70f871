package com.valrato.cc.view.danmakuflame.danmaku.model;

/**
 * The danmaku view's clock, in ms since it started (pauses excluded).
 */
public class DanmakuTimer {
    public long currMillisecond;

    /**
     * DanmakuView sets this each frame, before calling updateTimer.
     */
    public void update(long millis) {
        currMillisecond = millis;
    }
}
