/*
 * Grows an item view on both axes from a set starting scale up to its full size, with 0.5 as the
 * default.
 */
package com.valrato.cc.base.recyclerview.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleInAnimation implements BaseAnimation {
    private static final float DEFAULT_SCALE = 0.5f;

    private final float scale;

    public ScaleInAnimation() {
        this(DEFAULT_SCALE);
    }

    public ScaleInAnimation(float scale) {
        this.scale = scale;
    }

    @Override
    public Animator[] getAnimators(View view) {
        // Both axes start at the same factor, so 0.5 goes from half size to full size; the
        // animators are returned but not started.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale, 1f);
        return new Animator[]{scaleX, scaleY};
    }
}
