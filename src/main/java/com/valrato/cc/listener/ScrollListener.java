package com.valrato.cc.listener;

import android.widget.ScrollView;

/** Told when a scrolling view moved. */
public interface ScrollListener {
    /**
     * x and y are the new scroll offsets; oldx and oldy the previous ones.
     */
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
