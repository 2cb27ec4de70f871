/*
 * Base for the object that sizes and paints each comment for DanmakuView; the context holds one
 * and wires in its callback.
 */
package com.valrato.cc.view.danmakuflame.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;

/**
 * Measures and draws one comment.
 */
public abstract class BaseCacheStuffer {

    public interface Callback {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        void releaseResource(BaseDanmaku danmaku);
    }

    protected Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Must set paintWidth and paintHeight to zero or more, or the view measures the comment again
     * on every frame.
     */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint);

    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint);
}
