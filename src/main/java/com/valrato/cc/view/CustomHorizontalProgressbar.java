/*
 * Draws a rounded track across the view and over it a filled part whose width follows the progress
 * value. setProgress clamps the value and can animate to it with a ValueAnimator; every step goes
 * through updateProgress, which stores the value, tells the listener and redraws.
 */
package com.valrato.cc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounded horizontal bar showing a percentage (0 to 100). setProgress can animate from the current
 * value; the listener hears every step, so a label next to the bar can follow.
 */
public class CustomHorizontalProgressbar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private ValueAnimator animator;
    private OnProgressChangedListener onProgressChangedListener;

    public CustomHorizontalProgressbar(Context context) {
        this(context, null);
    }

    public CustomHorizontalProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setColor(Color.WHITE);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.onProgressChangedListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value, boolean animate) {
        // Clamped first, so -5 becomes 0 and 150 becomes 100.
        final int target = Math.max(0, Math.min(MAX, value));
        if (animator != null) {
            // A running animation is stopped so it cannot keep writing older values over the new
            // target.
            animator.cancel();
        }
        if (!animate) {
            updateProgress(target);
            return;
        }
        // Starts from the progress currently shown, so a call made mid-animation continues from
        // where the bar stands; for example, 30 to 80 steps through the integers between them in 1
        // s.
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void updateProgress(int value) {
        progress = value;
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(value);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The fill width is the progress share of the full width: width 300 and progress 40 give a
        // right edge at 120. At 0 the fill is skipped.
        rect.right = getWidth() * progress / (float) MAX;
        if (rect.right > 0) {
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
