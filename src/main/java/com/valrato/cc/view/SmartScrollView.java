/*
 * Extends ScrollView to call a listener when the vertical scroll reaches the top or the bottom of
 * its first child. Each change is checked after the framework's own handling, and nothing is
 * reported without a listener.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports reaching its top or its bottom.
 */
public class SmartScrollView extends ScrollView {

    private ScrollChangedListener scrollChangedListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Changes that leave the vertical position alone report nothing.
        if (scrollChangedListener == null || t == oldt) {
            return;
        }
        View child = getChildAt(0);
        // Top is checked first, so a child shorter than the view only ever reports the top.
        if (t <= 0) {
            scrollChangedListener.onScrolledToTop();
        } else if (child != null && t + getHeight() >= child.getHeight() + getPaddingTop() + getPaddingBottom()) {
            scrollChangedListener.onScrolledToBottom();
        }
    }

    public interface ScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }
}
