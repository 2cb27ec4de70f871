package com.valrato.cc.view.danmakuflame.danmaku.model.android;

import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;

/**
 * Makes comments of the kinds the view can show; only right-to-left scrolling (type 1) here.
 */
public class DanmakuFactory {

    /** null for a kind that is not shown. */
    public BaseDanmaku createDanmaku(int type) {
        // Any other type gives null, so callers must check the result.
        return type == BaseDanmaku.TYPE_SCROLL_RL ? new BaseDanmaku(type) : null;
    }
}
