/*
 * Plays time-sorted comments over the view against its own clock. prepare copies the parser's
 * comments and announces readiness; start zeroes the clock and begins a draw loop, pause freezes
 * the clock and ends the loop, and resume shifts the start past the pause. On each frame onDraw
 * drops comments that have crossed, measures new ones with the context's stuffer, gives each a row
 * once, and draws it at a position set by its age.
 */
package com.valrato.cc.view.danmakuflame.danmaku.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;
import com.valrato.cc.view.danmakuflame.danmaku.model.DanmakuTimer;
import com.valrato.cc.view.danmakuflame.danmaku.model.android.DanmakuContext;
import com.valrato.cc.view.danmakuflame.danmaku.model.android.Danmakus;
import com.valrato.cc.view.danmakuflame.danmaku.parser.BaseDanmakuParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments flying across the live view from right to left. Each comment enters at its time on
 * the view's clock and crosses the view in 3.8 s (divided by the context's speed factor), in the
 * first row that is free (at most the context's row count for its type).
 */
public class DanmakuView extends View {

    private static final long BASE_DURATION_MS = 3800;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Danmakus danmakus = new Danmakus();
    private DanmakuCallbacks.Listener callback;
    private DanmakuContext context;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long startUptime;
    private long pausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DanmakuCallbacks.Listener callback) {
        this.callback = callback;
    }

    /** Takes the parsed comments; prepared() is called once they are ready. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext danmakuContext) {
        this.context = danmakuContext;
        for (BaseDanmaku d : parser.getDanmakus().items()) {
            danmakus.addItem(d);
        }
        prepared = true;
        // Posted so prepared() runs on the UI thread after prepare returns; the check skips it if
        // release ran first.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && prepared) {
                    callback.prepared();
                }
            }
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        if (!prepared) {
            return;
        }
        started = true;
        paused = false;
        startUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (started && paused) {
            // After a 2000 ms pause startUptime moves 2000 ms later, so the clock carries on from
            // where it stopped.
            startUptime += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            invalidate();
        }
    }

    public void release() {
        started = false;
        prepared = false;
        callback = null;
    }

    /** The view's clock in ms. */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - startUptime;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.addItem(danmaku);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || context == null) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        // With speed factor 2 a comment crosses in 1900 ms. Factors below 0.1 are raised to 0.1,
        // so the slowest crossing is 38000 ms and a zero factor cannot divide by zero.
        long duration = (long) (BASE_DURATION_MS / Math.max(context.scrollSpeedFactor, 0.1f));
        Map<Integer, Float> rowEnds = new HashMap<>();
        List<BaseDanmaku> items = danmakus.items();
        for (BaseDanmaku d : items) {
            // Comments are sorted by time, so the first one not yet due ends the loop.
            if (d.time > now) {
                break;
            }
            if (now > d.time + duration) {
                // It has left the screen; removing it mid-loop is allowed because items() returned
                // a copy.
                danmakus.remove(d);
                continue;
            }
            if (!d.isMeasured()) {
                context.cacheStuffer.measure(d, paint);
            }
            // At age 0 the left edge is at the view's right edge, and at age duration it is at
            // -paintWidth, fully off screen. With width 1000, paintWidth 200, duration 3800 and
            // age 1900: x = 1000 - 1900*1200/3800 = 400.
            float x = getWidth() - (now - d.time) * (getWidth() + d.paintWidth) / duration;
            if (d.line < 0) {
                // A row is chosen only on a comment's first frame; with no free row the comment is
                // dropped for good and never shown.
                d.line = freeRow(d, rowEnds);
                if (d.line < 0) {
                    danmakus.remove(d);
                    continue;
                }
                if (callback != null) {
                    callback.danmakuShown(d);
                }
            }
            // Records the rightmost right edge drawn in this row on this frame; older comments
            // come first, so a new one sees the tails of those ahead of it.
            rowEnds.put(d.line, Math.max(rowEnds.containsKey(d.line) ? rowEnds.get(d.line) : 0f, x + d.paintWidth));
            context.cacheStuffer.drawDanmaku(d, canvas, x, d.line * d.paintHeight, paint);
        }
        if (callback != null) {
            callback.updateTimer(timer);
            callback.drawingFinished();
        }
        if (!paused) {
            // Keeps drawing every frame until paused; start and resume invalidate to restart the
            // loop.
            postInvalidateOnAnimation();
        }
    }

    private int freeRow(BaseDanmaku d, Map<Integer, Float> rowEnds) {
        Integer max = context.maximumLines.get(d.type);
        // The row count is the context's limit for the type, or else as many rows as fit: height
        // 600 with paintHeight 40 gives 15.
        int rows = max != null ? max : Math.max(1, (int) (getHeight() / Math.max(d.paintHeight, 1)));
        for (int row = 0; row < rows; row++) {
            Float end = rowEnds.get(row);
            // A row counts as free once its rightmost tail has moved inside the right edge, so a
            // new comment does not start on top of it.
            if (end == null || end < getWidth()) {
                return row;
            }
        }
        return -1;
    }
}
