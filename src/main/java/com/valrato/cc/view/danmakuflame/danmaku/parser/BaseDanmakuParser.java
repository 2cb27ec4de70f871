package com.valrato.cc.view.danmakuflame.danmaku.parser;

import com.valrato.cc.view.danmakuflame.danmaku.model.IDanmakus;

/**
 * Turns loaded comment text into comments; parse runs once, on first use.
 */
public abstract class BaseDanmakuParser {

    protected String dataSource;
    private IDanmakus danmakus;

    public BaseDanmakuParser load(String source) {
        // After getDanmakus has run once, loading new text does not reparse; the first result is
        // kept.
        dataSource = source;
        return this;
    }

    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }

    protected abstract IDanmakus parse();
}
