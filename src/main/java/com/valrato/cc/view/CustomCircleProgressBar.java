package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress from 0 to 100: a full ring in the first colour, and over it, clockwise
 * from the top, an arc for the progress in the colours of the colour array (a sweep gradient).
 */
public class CustomCircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int circleWidth = 4;
    private int firstColor = Color.LTGRAY;
    private int[] colorArray = {Color.RED, Color.RED};
    private int progress;

    public CustomCircleProgressBar(Context context) {
        super(context);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
        invalidate();
    }

    public void setFirstColor(int color) {
        firstColor = color;
        invalidate();
    }

    public void setColorArray(int[] colors) {
        colorArray = colors;
        invalidate();
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = circleWidth / 2f;
        // Inset by half the stroke so the ring is not clipped at the view's edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleWidth);
        // Cleared each time so the previous frame's gradient does not colour the track.
        paint.setShader(null);
        paint.setColor(firstColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        // SweepGradient needs at least two colours, so with fewer only the track is drawn.
        if (progress > 0 && colorArray != null && colorArray.length > 1) {
            // The gradient's colours begin at 3 o'clock, not where the arc begins.
            paint.setShader(new SweepGradient(getWidth() / 2f, getHeight() / 2f, colorArray, null));
            // From 12 o'clock clockwise; progress 25 sweeps 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        }
    }
}
