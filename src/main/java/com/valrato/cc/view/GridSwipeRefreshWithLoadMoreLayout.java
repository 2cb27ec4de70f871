/*
 * Adds pull-up load-more to a pull-to-refresh layout whose first child is a GridView. On layout it
 * attaches a scroll listener to that grid. Touch interception records where a drag starts and
 * where it is now. When scrolling reaches a full last row, canLoadMore requires an upward drag,
 * the last item on screen, no load running and a last refresh result other than 0. loadMore sets
 * the loading flag and calls the listener, and the caller ends the cycle through
 * setRefershingSuccess or setRefershingFail.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.socks.library.KLog;
import com.valrato.cc5.R;

/**
 * @desc 封装上拉加载更多逻辑的SwipeRefreshLayout
 */

public class GridSwipeRefreshWithLoadMoreLayout extends SwipeRefreshLayout {

    private float touchStartX, touchStartY;
    /**
     * 判断是否需要拦截Touch事件以及是否已滚离顶部标识
     */
    private boolean noIntercept = true, isScrolled = false;

    /**
     * 获取刷新结果
     */
    int refreshResult = 1;

    /**
     * 判断下拉还是上拉动作的Touch事件起始点
     */
    private float downY, upY;

    /**
     * The scroll listener
     */
    private ScrollListener scrollListener;

    /**
     * Footer inflated with no parent; only its text view is changed here, and only by setLoading.
     */
    private final View loadMoreView;

    private TextView loadMoreText;

    // Listeners
    private LoadMoreListener loadMoreListener;

    private GridView gridView;

    /**
     * System touch slop in pixels; it is both the smallest upward drag that can load more and the
     * horizontal travel that hands a gesture to children.
     */
    private final int touchSlop;

    /**
     * True from loadMore until a refresh call clears it; while it is set, canLoadMore returns
     * false.
     */
    private boolean loading;

    public GridSwipeRefreshWithLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMoreView = inflate(context, R.layout.base_footer_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_list_load_more);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        setColorSchemeResources(R.color.blue1_new_cece);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 初始化gridView
        if (gridView == null && getChildCount() > 0) {
            // Once a GridView is found, later layouts skip this check, so the scroll listener is
            // attached only once; if the first child is not a GridView, the check repeats on each
            // layout.
            if (getChildAt(0) instanceof GridView) {
                gridView = (GridView) getChildAt(0);
                attachScrollListener();
            }
        }
    }

    /**
     * 描述：是否开始加载更多
     * <p>
     * 1.手指是向上拖动。<br>
     * 2.内容是否在最后。<br>
     * 3.是否正在加载中。<br>
     * 4.上次刷新结果不为0。<br>
     */
    private boolean canLoadMore() {
        // 条件1：手指是向上拖动。
        boolean condition1 = (downY - upY) >= touchSlop;
        // Upward drag is downY minus upY, for example down at 800 and now at 760 with a slop of 24
        // gives 40, which passes; after setLoading(false, ...) both are 0, so this fails until a
        // new gesture records them.
        KLog.a("condition1:" + condition1
                + "  mDownY:" + downY + "  mUpY:" + upY);

        // 条件2：内容是否在最后。
        boolean condition2 = false;
        if (gridView != null && gridView.getAdapter() != null) {
            // True only when the adapter's final position is on screen; with no grid or no adapter
            // it stays false.
            condition2 = gridView.getLastVisiblePosition() == (gridView.getAdapter().getCount() - 1);
        }
        KLog.a("condition2:" + condition2);

        // 条件3：是否正在加载中。
        boolean condition3 = !loading;
        KLog.a("condition3:" + condition3);

        // A refreshResult of 0, stored by setRefershingSuccess, blocks further loads until a later
        // success stores another value.
        boolean condition4 = (refreshResult == 0 ? false : true);
        KLog.a("condition4:" + condition4);


        return condition1 && condition2 && condition3 && condition4;
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (loadMoreListener != null) {
            // The flag is set before the callback, so scroll events raised during onLoad already
            // see a load in progress.
            setLoading(true, false);
            loadMoreListener.onLoad();
        }
    }

    /**
     * With loading true it shows the loading or failure text; with false it zeroes both drag
     * points, so a fresh gesture is needed before the next load.
     */
    public void setLoading(boolean loading, boolean isError) {
        this.loading = loading;
        if (this.loading) {
            if (!isError) {
                loadMoreText.setText("加载中...");
            } else {
                loadMoreText.setText("加载失败");
            }
        } else {
            // 重置
            downY = 0;
            upY = 0;
        }
    }

    /**
     * 向GridView添加scroll监听事件
     */
    private void attachScrollListener() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (null != scrollListener) {
                    if (firstVisibleItem > 0) {
                        // isScrolled limits the listener to transitions: it reports 1 once the
                        // first visible item passes 0 and reports 0 when it returns to 0.
                        if (!isScrolled) {
                            scrollListener.onScroll(1);
                            isScrolled = true;
                        }
                    } else {
                        if (isScrolled) {
                            scrollListener.onScroll(0);
                            isScrolled = false;
                        }
                    }
                }
                if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                    // Needs a full last row and content taller than the screen: with 4 columns, 20
                    // items qualify but 21 do not, and 8 items that are all visible do not.
                    if (totalItemCount % gridView.getNumColumns() == 0 && totalItemCount > visibleItemCount && canLoadMore()) {
                        loadMore();
                    }
                }
            }
        });
    }


    /**
     * 滚动监听设置
     *
     * @param scrollListener
     */
    public void setScroll(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 加载更多事件监听器
     */
    public interface LoadMoreListener {
        void onLoad();
    }

    /**
     * 设置是否正在刷新
     *
     * @param isRefreshing
     */
    public void setRefreshingAndLoadmore(boolean isRefreshing, boolean isError) {
        // Passing isRefreshing to setLoading means a running refresh also blocks load-more, and
        // ending it resets the drag points.
        super.setRefreshing(isRefreshing);
        // 重置加载更多标识
        setLoading(isRefreshing, isError);
    }

    /**
     * Ends the refresh or load first, then stores the result that condition4 reads on the next
     * check.
     */
    public void setRefershingSuccess(int result){
        setRefreshingAndLoadmore(false, false);
        refreshResult = result;
    }
    /**
     * Clears loading and resets the drag points like a success, but leaves refreshResult
     * unchanged.
     */
    public void setRefershingFail(){
        setRefreshingAndLoadmore(false, true);

    }

    /**
     * 滚动状态监听器
     */
    public interface ScrollListener {
        void onScroll(int state);
    }

    /**
     * 设置加载更多监听器
     *
     * @param loadMoreListener 监听器
     */
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 拦截处理touch事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // noIntercept is cleared here rather than on ACTION_DOWN, so the horizontal check
                // below applies from the next gesture on.
                upY = ev.getY();
                noIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                upY = ev.getY();
                // While noIntercept is true, moves go to the children; it starts true and is set
                // again when a horizontal drag wins.
                if (noIntercept) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - touchStartX);
                float dy = Math.abs(ev.getY() - touchStartY);
                // A drag past the slop that is more horizontal than vertical goes to the children
                // and stops interception until the next up or cancel.
                if (dx > touchSlop) {
                    if (dx > dy) {
                        noIntercept = true;
                        return false;
                    }
                }

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
