/*
 * A ScrollView that calls its bottom listener once on reaching the end of its content and forwards
 * every scroll change to a second listener. After a bottom call it stays silent until
 * setLoadComplete(false) re-arms it.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动监听带上拉加载的scrollview
 */

public class LoadMoreScrollView extends ScrollView {
    private OnBottomListener bottomListener;
    private OnScrollChangedListener scrollListener = null;
    /**
     * True blocks bottom callbacks; it is set automatically when one fires.
     */
    private boolean loadComplete;

    public void setOnScrollBottomListener(OnBottomListener l) {
        this.bottomListener = l;
    }

    public void setLoadComplete(boolean loadComplete){
        this.loadComplete=loadComplete;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The end is reached when the visible height plus the scroll offset meets the first
        // child's measured height, so the view needs a child at index 0.
        if((getHeight() + getScrollY()) >= getChildAt(0).getMeasuredHeight()){
            if(bottomListener!=null && !loadComplete) {
                // Set before the callback so further scroll events during loading do not fire it
                // again.
                loadComplete=true;
                bottomListener.onBottom();
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public LoadMoreScrollView(Context context) {
        super(context);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 上拉加载更多回调
     */
    public interface OnBottomListener{
        void onBottom();
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }
}
