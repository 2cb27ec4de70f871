/*
 * Draws a progress ring: a faint full circle, a blue arc over it that starts at the top and sweeps
 * clockwise by the stored number of degrees, and the matching percentage centred inside.
 * setProgress clamps the value and asks for a redraw, and onDraw reads only that field.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, given in degrees (0-360), with the percentage
 * in the middle.
 */
public class ProgressWheel2 extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Sweep angle in degrees, kept within 0..360 by setProgress.
     */
    private int progress;

    public ProgressWheel2(Context context) {
        this(context, null);
    }

    public ProgressWheel2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Widths are in dp, so 4 dp is 8 px at density 2.
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.parseColor("#33FFFFFF"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setColor(Color.parseColor("#3E97F3"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setProgress(int degrees) {
        // Out-of-range input is clamped, e.g. -20 becomes 0 and 400 becomes 360.
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by a full stroke width so the stroke, centred on the arc, is not cut at the view's
        // edges.
        float inset = ringPaint.getStrokeWidth();
        // The shorter side keeps the ring round; in a non-square view it sits in the top-left
        // square.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        // -90 starts at the top, and a positive sweep runs clockwise on the canvas.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Degrees become percent by dividing by 3.6, e.g. 180 gives 50%; the baseline is moved by
        // half of ascent plus descent so the text is centred vertically.
        canvas.drawText(Math.round(progress / 3.6f) + "%", size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
