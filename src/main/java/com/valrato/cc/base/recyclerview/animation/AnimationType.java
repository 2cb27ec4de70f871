/*
 * Lists the names of list-item animation styles.
 */
package com.valrato.cc.base.recyclerview.animation;

public enum AnimationType {
    ALPHA,
    CUSTOM,
    SCALE,
    SLIDE_BOTTOM,
    SLIDE_TOP,
    SLIDE_LEFT,
    SLIDE_RIGHT,
    SLIDE_LEFT_RIGHT,
    SLIDE_BOTTOM_TOP

}
