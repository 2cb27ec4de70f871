/*
 * Time-ordered store of comments shared by the parser and the view, with every method holding the
 * object's lock.
 */
package com.valrato.cc.view.danmakuflame.danmaku.model.android;

import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;
import com.valrato.cc.view.danmakuflame.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments kept sorted by their time.
 */
public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized void addItem(BaseDanmaku danmaku) {
        // Scans back from the end, so appending in time order takes one step and equal times keep
        // their arrival order.
        int at = items.size();
        while (at > 0 && items.get(at - 1).time > danmaku.time) {
            at--;
        }
        items.add(at, danmaku);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized List<BaseDanmaku> items() {
        // Returns a copy, so the view can remove items while looping over it.
        return new ArrayList<>(items);
    }

    public synchronized void remove(BaseDanmaku danmaku) {
        items.remove(danmaku);
    }
}
