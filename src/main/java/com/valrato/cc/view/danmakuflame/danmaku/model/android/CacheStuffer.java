/*
 * Sizes a comment by its text plus padding and paints it with the view's shared paint.
 */
package com.valrato.cc.view.danmakuflame.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;

/**
 * Draws a comment as one line of text inside its padding; drawBackground lets a subclass paint
 * behind it.
 */
public class CacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint) {
        paint.setTextSize(danmaku.textSize);
        String text = danmaku.text == null ? "" : danmaku.text;
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        // Ascent is negative, so descent - ascent is the line height: ascent -28, descent 7 and
        // padding 5 give 45.
        danmaku.paintHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        if (callback != null) {
            callback.prepareDrawing(danmaku, false);
        }
        drawBackground(danmaku, canvas, left, top);
        // Text size and colour are set again because one paint is shared by all comments.
        paint.setTextSize(danmaku.textSize);
        paint.setColor(danmaku.textColor);
        // A baseline at top + padding - ascent puts the glyph tops padding below the top of the
        // box.
        canvas.drawText(danmaku.text == null ? "" : danmaku.text, left + danmaku.padding,
                top + danmaku.padding - paint.getFontMetrics().ascent, paint);
    }

    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }
}
