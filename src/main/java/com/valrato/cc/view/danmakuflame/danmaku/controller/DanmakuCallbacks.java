package com.valrato.cc.view.danmakuflame.danmaku.controller;

import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;
import com.valrato.cc.view.danmakuflame.danmaku.model.DanmakuTimer;

/**
 * What a danmaku view tells its owner.
 */
public class DanmakuCallbacks {

    /**
     * In DanmakuView, prepared comes from a posted runnable and the others from onDraw, so all run
     * on the UI thread.
     */
    public interface Listener {
        /** The comments are parsed; the view can start. */
        void prepared();

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();

        void updateTimer(DanmakuTimer timer);
    }
}
