/*
 * Drives a WaveView's shift with an endlessly repeating ObjectAnimator, so one full wave length
 * passes each second at a steady pace. start() first cancels any running animator so only one
 * writes to the view.
 */
package com.valrato.cc.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Moves the waves of a WaveView one wave length a second, until cancel().
 */
public class WaveAnimator {

    private final WaveView waveView;
    private ObjectAnimator animator;

    public WaveAnimator(WaveView waveView) {
        this.waveView = waveView;
    }

    public void start() {
        cancel();
        // ObjectAnimator finds setWaveShiftRatio through this property name, so renaming that
        // setter stops the motion.
        animator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        // Linear timing with a jump from 1 back to 0 looks seamless, because a shift of 1 is one
        // whole period.
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
