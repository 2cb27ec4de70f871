// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served by any registry): a frame
// around its first child (the list). Pulling down past a threshold when the list is at its top
// starts a refresh; pulling up past it when the list is at its end starts a load-more. The
// header / footer views show while pulling and until finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD = 2;

    private final int touchSlop;
    private final int threshold;

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean loadMoreWhenContentNotFull = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    private float downY;
    private float offset;
    private int dragMode = DRAG_NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger distance is a fixed 60dp here. SmartRefreshLayout itself derives it from the
        // header and footer heights and their trigger rates.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && !isDecoration(child)) {
            content = child;
        }
    }

    private boolean isDecoration(View child) {
        return (header != null && header.getView() == child) || (footer != null && footer.getView() == child);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        View view = newHeader.getView();
        view.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        newFooter.setNoMoreData(noMoreData);
        View view = newFooter.getView();
        view.setVisibility(loading ? VISIBLE : INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        refreshing = false;
        showHeader(false, 0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        loading = false;
        showFooter(false, 0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        setNoMoreData(true);
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        setNoMoreData(false);
        return this;
    }

    private void setNoMoreData(boolean value) {
        noMoreData = value;
        if (footer != null) {
            footer.setNoMoreData(value);
        }
    }

    private boolean canPullDown() {
        return enableRefresh && !refreshing && !loading && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return enableLoadMore && !refreshing && !loading && content != null && !content.canScrollVertically(1)
                && (loadMoreWhenContentNotFull || content.canScrollVertically(-1));
    }

    /** Picks the drag direction once the finger has moved past the touch slop. */
    private boolean startDrag(float y) {
        float dy = y - downY;
        if (dy > touchSlop && canPullDown()) {
            dragMode = DRAG_REFRESH;
        } else if (dy < -touchSlop && canPullUp()) {
            dragMode = DRAG_LOAD;
        }
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                offset = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragMode != DRAG_NONE || startDrag(ev.getY());
            default:
                return dragMode != DRAG_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                offset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE && !startDrag(ev.getY())) {
                    return true;
                }
                // Half of the finger travel, so the pull feels damped.
                offset = Math.abs(ev.getY() - downY) / 2;
                if (dragMode == DRAG_REFRESH) {
                    showHeader(true, Math.min(offset, threshold));
                } else {
                    showFooter(true, Math.min(offset, threshold));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= threshold);
                return true;
            default:
                return true;
        }
    }

    private void release(boolean passed) {
        int mode = dragMode;
        dragMode = DRAG_NONE;
        offset = 0;
        if (mode == DRAG_REFRESH) {
            if (passed) {
                refreshing = true;
                showHeader(true, threshold);
                if (refreshListener != null) {
                    refreshListener.onRefresh(this);
                }
            } else {
                showHeader(false, 0);
            }
        } else if (mode == DRAG_LOAD) {
            if (passed && !noMoreData) {
                loading = true;
                showFooter(true, threshold);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore(this);
                }
            } else {
                showFooter(false, 0);
            }
        }
    }

    /** The header slides down from above the top edge as the pull grows. */
    private void showHeader(boolean show, float pulled) {
        // With no header set, a pull shows nothing, though a refresh still starts.
        // SmartRefreshLayout supplies a default header when none is given.
        if (header == null) {
            return;
        }
        View view = header.getView();
        view.setVisibility(show ? VISIBLE : INVISIBLE);
        // Only the header moves and the list stays put. SmartRefreshLayout's default style moves
        // the content along with the pull.
        view.setTranslationY(show ? Math.min(0, pulled - view.getHeight()) : 0);
    }

    /** The footer slides up from below the bottom edge as the pull grows. */
    private void showFooter(boolean show, float pulled) {
        if (footer == null) {
            return;
        }
        View view = footer.getView();
        view.setVisibility(show ? VISIBLE : INVISIBLE);
        view.setTranslationY(show ? Math.max(0, view.getHeight() - pulled) : 0);
    }
}
