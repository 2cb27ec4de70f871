/*
 * Pull-to-refresh container that also starts load-more when its ListView child is scrolled to the
 * end after an upward drag. It adopts its first child as the list on first layout and installs a
 * scroll listener there. That listener reports leaving and returning to the top and checks
 * canLoadMore whenever the last item is visible. While loading, a footer with loading or failure
 * text is added to the list, and it is removed when loading ends. Callers report results through
 * setRefershingSuccess or setRefershingFail, and loadState decides whether more pages may be
 * requested.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.cc5.R;

/**
 * 一个可以自动加载数据的swiperefreshlayout
 */
public class SwipeRefreshWithLoadMoreLayout extends SwipeRefreshLayout {
    private ListView listView;
    /**
     * 上次点击时y坐标
     */
    private float touchDownY;
    /**
     * 抬起时记录的y坐标
     */
    private float touchUpY;

    /**
     * Down point seen by onInterceptTouchEvent, used to tell horizontal from vertical moves.
     */
    private float interceptDownY;
    private float interceptDownX;

    private OnLoadListener loadMoreListener;
    /**
     * 是否正在加载
     */
    private boolean isLoading;
    /**
     * 最小滑动距离
     */
    private final int touchSlop;
    private final View footerView;// 底部的加载更多view
    /**
     * setRefershingSuccess stores the caller's value here, and only 0 blocks further load-more.
     */
    int loadState = 1;// 0表示没有更多数据了，1表示还有更多数据可以加载
    private TextView footerText;
    private LoadMoreScrollListener scrollListener;
    /**
     * Starts true, so the first gesture's moves are not inspected until its up or cancel sets the
     * flag false.
     */
    private boolean isHorizontalIntercept = true;
    /**
     * Remembers which side of the top was last reported, so onScroll fires only on a change.
     */
    private boolean isScrolledDown = false;//是否已经向下滑动


    public SwipeRefreshWithLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer is inflated once and reused for every load; it is added to and removed from
        // the list rather than rebuilt.
        footerView = inflate(context, R.layout.base_footer_load_more, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_list_load_more);
        // The platform's minimum drag distance for the device; it is the threshold for both the
        // load-more drag and horizontal detection.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.blue1_new_cece);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The list is picked up once, on the first layout that finds a ListView as first child;
        // any other child leaves listView null.
        if (listView == null && getChildCount()>0 && getChildAt(0) instanceof ListView) {
            listView = (ListView) getChildAt(0);
            setupScrollListener();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchUpY = getY();
                break;
            default:
                break;
        }
        try {
            // Exceptions thrown during dispatch are caught and reported as not handled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是否可以加载更多
     */
    private boolean canLoadMore() {
        // 是上拉操作,此时touchDownY大于touchUpY
        boolean condition1 = touchDownY - touchUpY >= touchSlop;
        // True when the last visible row is the adapter's last position; e.g. with 20 entries, the
        // last visible position must be 19.
        boolean condition2 = false;
        if (listView != null && listView.getAdapter() != null) {
            // 是当前屏幕所看到的子项中最后一个子项是整个ListView中的最后一项
            condition2 = listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
        }
        boolean condition3 = !isLoading;
        boolean condition4 = loadState != 0;

        // All four must hold: an upward drag, the end of the list, no load running and more data
        // available.
        return condition1 && condition2 && condition3 && condition4;
    }

    private void loadMore() {
        if (loadMoreListener != null) {
            // The loading flag is set before the callback, so scroll events during the load cannot
            // start a second one.
            setLoading(true, false);
            loadMoreListener.onLoad();
        }
    }

    public void setLoading(boolean loading, boolean loadError) {
        isLoading = loading;
        if (isLoading) {
            if (!loadError) {
                // loadError only chooses the footer text, and the footer is shown in both cases.
                footerText.setText("加载中...");
            } else {
                footerText.setText("加载失败");
            }
            listView.addFooterView(footerView);
        } else {
            if (footerView != null && listView != null)
                listView.removeFooterView(footerView);
            // Zeroing the drag points means the next load-more needs a fresh down and up.
            touchDownY = 0;
            touchUpY = 0;
        }
    }


    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (scrollListener != null) {
                    // Item 0 at the top reports 0 and any later first item reports 1; e.g.
                    // scrolling from item 0 to item 3 reports 1 once, and further scrolling
                    // reports nothing.
                    if (firstVisibleItem <= 0) {
                        if (isScrolledDown) {
                            scrollListener.onScroll(0);
                            isScrolledDown = false;
                        }
                    } else {
                        if (!isScrolledDown) {
                            scrollListener.onScroll(1);
                            isScrolledDown = true;
                        }
                    }
                }
                // Reached whenever the list's last row is at least partly on screen, so this runs
                // on every scroll callback while there.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 下面将执行加载更多操作
                    if (canLoadMore()) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * 设置监听是否滚动到顶部
     */
    public void setScroll(LoadMoreScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 设置刷新
     */
    public void setRefreshingAndLoadmore(boolean isRefreshing, boolean loadError) {
        // One flag drives both the refresh spinner and the footer, so starting a refresh also adds
        // the footer.
        super.setRefreshing(isRefreshing);
        setLoading(isRefreshing, loadError);
    }

    /**
     * 刷新成功
     */
    public void setRefershingSuccess(int loadmore) {
        setRefreshingAndLoadmore(false, false);
        // loadState is stored after loading ends; 0 means no further page exists.
        loadState = loadmore;
    }

    /***
     * 刷新失败
     */
    public void setRefershingFail() {
        // With refreshing false the error flag does not reach the footer text; the footer is
        // removed and loadState is left as it was, so a later scroll may load again.
        setRefreshingAndLoadmore(false, true);
    }

    /**
     * 加载更多数据监听
     */
    public void setOnLoadmoreListener(OnLoadListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 上拉加载
     */
    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * 判断是否拦截事件，判别左右滑动还是上下滑动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptDownY = ev.getY();
                interceptDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拦截一次事件之后，设定是否拦截事件的标志位就由此处恢复初始
                isHorizontalIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked horizontal, its remaining moves are not intercepted.
                if (isHorizontalIntercept) return false; //拦截一次事件就不再拦截了
                float moveY = ev.getY();
                float moveX = ev.getX();
                float diffX = Math.abs(moveX - interceptDownX);
                float diffY = Math.abs(moveY - interceptDownY);
                // 此处diffX, diffY 是用来判断事件是左右滑动还是上下滑动的一个简单处理
                if (diffX > touchSlop && diffX > diffY) {
                    isHorizontalIntercept = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 监听listview是否滚动离开顶部
     */
    public interface LoadMoreScrollListener {
        void onScrollStateChanged();

        //0-回到顶部，1-已离开顶部
        void onScroll(int scroll);
    }

}
