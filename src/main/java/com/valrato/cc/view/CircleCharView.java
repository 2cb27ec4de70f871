package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring chart of the five elements of the eight characters (金, 木, 水, 火, 土): each element's part
 * of the total as an arc in its own color.
 */
public class CircleCharView extends View {

    private static final int[] COLORS = {0xFFDAAC20, 0xFF3BB273, 0xFF3F8EE8, 0xFFE8475F, 0xFF8B5A2B};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] values = new int[0];
    private int total;

    public CircleCharView(Context context) {
        this(context, null);
    }

    public CircleCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** The parts of the five elements and their sum (the whole ring). */
    public void setData(int[] values, int total) {
        // Copied, so later changes to the caller's array do not reach the chart; null draws no
        // arcs.
        this.values = values == null ? new int[0] : values.clone();
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 6;
        paint.setStrokeWidth(stroke);
        // Half the stroke is inset so the ring stays inside the view: a 120 px square gives a 20
        // px stroke and an oval from 10 to 110.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        // A zero or negative total draws a grey empty ring, which also keeps the division below
        // from dividing by zero.
        if (total <= 0) {
            paint.setColor(0xFFE5E5E5);
            canvas.drawArc(oval, 0, 360, false, paint);
            return;
        }
        // Starts at 12 o'clock and goes clockwise; a part of 2 in a total of 8 sweeps 90 degrees.
        float start = -90;
        for (int i = 0; i < values.length; i++) {
            float sweep = 360f * values[i] / total;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
