/*
 * Draws a radar chart from an ordered map of axis names to values: four concentric grid polygons,
 * a spoke and a label per axis, and a filled polygon whose corners sit at value/100 of the radius
 * along each spoke. setAxis copies the map and redraws; onDraw and polygon both read the stored
 * map and both take directions from angle(), so grid, labels and shape line up. With fewer than
 * three axes nothing is drawn.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Radar ("spider") chart: one spoke per axis in the map's order, the value of each (0..100) marked
 * along it and joined into a filled shape, with the axis names at the ends.
 */
public class RadarChartView extends View {

    /**
     * The value that reaches the full radius; larger values are clamped to it.
     */
    private static final float MAX = 100f;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * LinkedHashMap keeps insertion order, which sets the clockwise order of the spokes.
     */
    private Map<String, Float> axis = new LinkedHashMap<>();

    public RadarChartView(Context context) {
        this(context, null);
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFFDDDDDD);
        areaPaint.setColor(0x808C79FF);
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the label size follow the user's font scale.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Axis names to values (0..100), drawn clockwise from the top in the map's order. */
    public void setAxis(Map<String, Float> axis) {
        // Because of the copy, later changes to the caller's map are not seen until setAxis is
        // called again; null gives an empty chart.
        this.axis = axis == null ? new LinkedHashMap<String, Float>() : new LinkedHashMap<>(axis);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = axis.size();
        // Two or fewer points cannot enclose an area, so nothing is drawn at all.
        if (n < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves two text heights at the edge for the labels, e.g. a 400×300 view with 24 px text
        // gives a radius of 150 - 48 = 102.
        float radius = Math.min(cx, cy) - textPaint.getTextSize() * 2;
        for (int ring = 1; ring <= 4; ring++) {
            // Rings at a quarter, half, three quarters and the full radius; passing null values
            // puts every corner at that radius.
            canvas.drawPath(polygon(cx, cy, radius * ring / 4, null), gridPaint);
        }
        float[] values = new float[n];
        int i = 0;
        for (Map.Entry<String, Float> e : axis.entrySet()) {
            double angle = angle(i, n);
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            canvas.drawLine(cx, cy, x, y, gridPaint);
            float tx = cx + (float) ((radius + textPaint.getTextSize()) * Math.cos(angle));
            // A third of the text size lowers the baseline so each label sits roughly centred on
            // its point.
            float ty = cy + (float) ((radius + textPaint.getTextSize()) * Math.sin(angle)) + textPaint.getTextSize() / 3;
            canvas.drawText(e.getKey(), tx, ty, textPaint);
            // A null value counts as 0, and values outside 0..100 are clamped.
            values[i++] = e.getValue() == null ? 0 : Math.max(0, Math.min(MAX, e.getValue()));
        }
        canvas.drawPath(polygon(cx, cy, radius, values), areaPaint);
    }

    private static double angle(int i, int n) {
        // Starts at -90° (the top) and steps 360/n clockwise; with n = 4 the spokes point up,
        // right, down and left.
        return -Math.PI / 2 + 2 * Math.PI * i / n;
    }

    private Path polygon(float cx, float cy, float radius, float[] values) {
        int n = axis.size();
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            // Each corner's distance is the value's share of the radius, e.g. 60 with a radius of
            // 102 gives 61.2 px.
            float r = values == null ? radius : radius * values[i] / MAX;
            float x = cx + (float) (r * Math.cos(angle(i, n)));
            float y = cy + (float) (r * Math.sin(angle(i, n)));
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
