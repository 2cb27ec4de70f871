package com.valrato.cc.view.circlelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the dotted line of a drag on CircleLayout3, from the pressed slot to the finger, with the
 * canvas and paint of the current onDraw.
 */
public class DottedLineDrawer {

    private final float dash;
    private Canvas canvas;
    private Paint paint;

    public DottedLineDrawer(Context context) {
        // This is 4 dp in pixels, used for both the dash and the gap; at density 2 each dash and
        // each gap is 8 px.
        dash = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /** Draws a dotted line from (startX, startY) to (endX, endY). */
    public void drawDottedAL(float startX, float startY, float endX, float endY) {
        // Nothing is drawn until both setCanvas and setPaint have been called.
        if (canvas == null || paint == null) {
            return;
        }
        // A copy, so the stroke style and dash effect are never left on the paint the caller
        // passed in.
        Paint dotted = new Paint(paint);
        dotted.setStyle(Paint.Style.STROKE);
        dotted.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, dotted);
    }
}
