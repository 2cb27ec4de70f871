/*
 * Sizes a RecyclerView to fit its first items. It measures at most limitHeightItemCount items and
 * stacks their heights. When there are no items it falls back to normal LinearLayoutManager
 * measuring.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class HeightLimitLinearLayoutManager extends LinearLayoutManager {

    /**
     * 限定高内容的个数
     */
    private int limitHeightItemCount = 5;

    public HeightLimitLinearLayoutManager(Context context) {
        super(context);
    }

    public HeightLimitLinearLayoutManager(Context context, int orientation,boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public HeightLimitLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置需要显示的高度的item数目
     * @param limitHeightItemCount 需要显示的高度的item数目
     */
    public void setLimitHeightItemCount(int limitHeightItemCount) {
        this.limitHeightItemCount = limitHeightItemCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int itemCount = state.getItemCount();
        if (itemCount > 0) {
            // For example, 8 items with a limit of 5, each 100 px tall, give a height of 500; 3
            // items give 300.
            int measureCount = (itemCount <= limitHeightItemCount) ? itemCount : limitHeightItemCount;
            int width = 0;
            int height = 0;
            for (int i = 0; i < measureCount; i++) {
                View view = recycler.getViewForPosition(i);
                if (view != null) {
                    measureChild(view, widthSpec, heightSpec);
                    // Width is taken from the width spec, not from the child, so every item gives
                    // the same value.
                    int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                    int measuredHeight = view.getMeasuredHeight();
                    width = (width <= measuredWidth) ? measuredWidth : width;
                    height += measuredHeight;
                }
                // This runs after each item, and the last call holds the final totals.
                setMeasuredDimension(width, height);
            }
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

}
