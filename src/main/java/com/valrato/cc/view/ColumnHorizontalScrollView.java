package com.valrato.cc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.valrato.cc.listener.ScrollListener;

/**
 * The horizontal row of date columns of the fortune pages. The shades at its ends show only while
 * there is more to scroll to on that side; the "more" button shows while the columns are wider
 * than the screen. The row's frame (columnLayout) is taken for the callers' sake and not changed.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View content;
    private View leftShade;
    private View rightShade;
    private View moreColumns;
    private int screenWidth;
    private ScrollListener scrollListener;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The views around the row: its content, the two shades, the "more" button and the row's frame. */
    public void setParam(Activity activity, int screenWidth, View content, View leftShade, View rightShade,
                         View moreColumns, View columnLayout) {
        this.screenWidth = screenWidth;
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        this.moreColumns = moreColumns;
        // Sets the shades once at hand-over, before any scroll happens.
        updateShades(getScrollX());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a layout the content's measured width may have changed, so the shades are worked
        // out again.
        updateShades(getScrollX());
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
        if (scrollListener != null) {
            // a horizontal row is not a (vertical) ScrollView, so none is passed
            scrollListener.onScrollChanged(null, l, t, oldl, oldt);
        }
    }

    private void updateShades(int scrollX) {
        // Nothing is shown or hidden until setParam has supplied the views.
        if (content == null) {
            return;
        }
        int width = content.getMeasuredWidth();
        // Compares against the given screen width, not this view's own width.
        boolean scrollable = width > screenWidth;
        if (moreColumns != null) {
            moreColumns.setVisibility(scrollable ? View.VISIBLE : View.GONE);
        }
        if (leftShade != null) {
            leftShade.setVisibility(scrollable && scrollX > 0 ? View.VISIBLE : View.GONE);
        }
        if (rightShade != null) {
            // Example: content 1200 wide, screen 1080, scrollX 120. Since 120 + 1080 = 1200 is not
            // below 1200, the right shade hides at the end of the row.
            rightShade.setVisibility(scrollable && scrollX + screenWidth < width ? View.VISIBLE : View.GONE);
        }
    }
}
