/*
 * Draws three translucent sine waves as water, clipped to a circle or a square, with an optional
 * border. Setters store their value and invalidate; onDraw builds each wave path from
 * waterLevelRatio (water height), amplitudeRatio (wave height) and waveShiftRatio (phase), which
 * WaveAnimator changes through its setter by name. The waves are offset from each other by a third
 * of a wave length so they do not overlap exactly.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with three sine waves inside a circle or a square; WaveAnimator moves the waves by
 * changing waveShiftRatio (0..1, one wave length).
 */
public class WaveView extends View {

    public enum ShapeType {CIRCLE, SQUARE}

    private ShapeType shapeType = ShapeType.CIRCLE;
    /**
     * Share of the height that is filled; 0.5 puts the mean water line at half height.
     */
    private float waterLevelRatio = 0.5f;
    /**
     * Amplitude as a share of the view's height, e.g. 0.05 of 200 px is 10 px.
     */
    private float amplitudeRatio = 0.05f;
    private float waveShiftRatio;
    /**
     * Painted in array order, so index 0 is the back wave.
     */
    private int[] waveColors = {Color.parseColor("#59f2a7c7"), Color.parseColor("#59e085f0"), Color.parseColor("#5946a8f2")};
    private int borderWidth;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    /** Front, middle and back wave colours. */
    public void setWaveColor(int front, int middle, int back) {
        // Stored back to front so the front colour is painted last and lies on top.
        waveColors = new int[]{back, middle, front};
        invalidate();
    }

    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Nothing to draw before the view has a size.
        if (w == 0 || h == 0) {
            return;
        }
        // save/restore confines the clip to the waves so the border drawn afterwards is not
        // clipped.
        canvas.save();
        Path clip = new Path();
        if (shapeType == ShapeType.CIRCLE) {
            // The clip shrinks by the border width so the water stays inside the stroke.
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - borderWidth, Path.Direction.CW);
        } else {
            clip.addRect(borderWidth, borderWidth, w - borderWidth, h - borderWidth, Path.Direction.CW);
        }
        canvas.clipPath(clip);
        // y grows downward, so a ratio of 0.7 on 200 px puts the level at y = 60.
        float level = h * (1 - waterLevelRatio);
        float amplitude = h * amplitudeRatio;
        for (int i = 0; i < waveColors.length; i++) {
            // Each wave adds a third of a wave length; with w = 300 and shift 0 the offsets are 0,
            // 100 and 200 px.
            float shift = (waveShiftRatio + i / 3f) * w;
            path.reset();
            // Starting at the bottom-left and ending at the bottom-right closes the shape under
            // the curve so it fills downward.
            path.moveTo(0, h);
            // Samples every 4 px, and one sine period spans the full width.
            for (int x = 0; x <= w; x += 4) {
                double angle = 2 * Math.PI * (x + shift) / w;
                path.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
            }
            path.lineTo(w, h);
            path.close();
            wavePaint.setColor(waveColors[i]);
            canvas.drawPath(path, wavePaint);
        }
        canvas.restore();
        if (borderWidth > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                // The border is centred half its width inside so its outer edge meets the view's
                // edge.
                canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - borderWidth / 2f, borderPaint);
            } else {
                canvas.drawRect(borderWidth / 2f, borderWidth / 2f, w - borderWidth / 2f, h - borderWidth / 2f, borderPaint);
            }
        }
    }
}
