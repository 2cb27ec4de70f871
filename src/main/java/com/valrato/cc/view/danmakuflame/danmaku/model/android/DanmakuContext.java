/*
 * Settings filled in by chained setters and read by DanmakuView on every frame.
 */
package com.valrato.cc.view.danmakuflame.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

/**
 * How a danmaku view shows its comments: speed, merging of duplicates, rows per type, and the
 * stuffer that draws them.
 */
public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1f;
    public BaseCacheStuffer cacheStuffer = new CacheStuffer();
    public final Map<Integer, Integer> maximumLines = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    /**
     * The crossing time is 3.8 s divided by this factor, so 2 halves it.
     */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Callback callback) {
        cacheStuffer = stuffer;
        // Hands the callback to the stuffer so the stuffer can report to it while drawing.
        stuffer.setCallback(callback);
        return this;
    }

    /**
     * Copies the entries, so later changes to the caller's map have no effect; null clears all
     * limits, and rows then follow the view's height.
     */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines.clear();
        if (lines != null) {
            maximumLines.putAll(lines);
        }
        return this;
    }
}
