/*
 * Supplies the animators that play on an item view.
 */
package com.valrato.cc.base.recyclerview.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    public Animator[] getAnimators(View view);
}
