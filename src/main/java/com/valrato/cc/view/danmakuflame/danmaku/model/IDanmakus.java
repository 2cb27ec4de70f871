package com.valrato.cc.view.danmakuflame.danmaku.model;

import java.util.List;

/**
 * A set of comments in the order they appear.
 */
public interface IDanmakus {
    void addItem(BaseDanmaku danmaku);

    int size();

    /**
     * Danmakus returns a copy, so callers may change the set while going through the list.
     */
    List<BaseDanmaku> items();
}
