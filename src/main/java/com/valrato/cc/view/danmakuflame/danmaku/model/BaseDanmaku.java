package com.valrato.cc.view.danmakuflame.danmaku.model;

/**
 * One comment flying over the live view: its text and look, when it appears (time, in ms of the
 * view's clock) and, once measured, its size on screen.
 */
public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;

    public final int type;
    public String text;
    /**
     * Compared with the view's clock, and the key Danmakus sorts by.
     */
    public long time;
    public float textSize;
    public int textColor;
    public int padding;
    public int borderSize;
    public int priority;
    public boolean isLive;
    /**
     * The -1 in both sizes marks the comment as not measured; measure sets both.
     */
    public float paintWidth = -1;
    public float paintHeight = -1;
    /** The row it flies in; -1 until it is first shown. */
    public int line = -1;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public boolean isMeasured() {
        return paintWidth >= 0 && paintHeight >= 0;
    }
}
