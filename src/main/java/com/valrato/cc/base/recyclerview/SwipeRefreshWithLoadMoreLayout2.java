/*
 * Adds load-more paging on top of pull-to-refresh for a single RecyclerView child. The first
 * layout pass finds that child and attaches a scroll listener. When the list has scrolled to its
 * last item after an upward drag, the listener calls triggerLoad, which marks the layout as
 * loading, shows a footer and calls OnLoadListener.onLoad. The caller then reports the result
 * through setLoading or the setRefershing* methods, which update the footer text and attach or
 * detach it via BaseRecyclerAdapter. Loading stays blocked until setLoading(false, ...) runs,
 * because canTriggerLoad requires loading to be false.
 */
package com.valrato.cc.base.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.valrato.cc.base.R;
import com.valrato.cc.view.BaseProgressWheel;

/**
 * <p>
 * 1。请在xml中给SwipeRefreshLayout设置唯一子控件RecyclerView
 * 2。给SwipeRefreshWithLoadMoreLayout2设置下拉刷新回调 {@link #setOnRefreshListener(OnRefreshListener)}
 * 3。给SwipeRefreshWithLoadMoreLayout2设置上拉加载回调 {@link #setOnLoadmoreListener(OnLoadListener)}
 * 4。在获取到数据/加载数据错误/没有更多数据的时候请调用 {@link #setRefreshingAndLoadmore(boolean, boolean, boolean)} 或者
 * {@link #setRefershingSuccess(int)} {@link #setRefershingFail()} {@link #setRefershingNoMoreData()}
 * </p>
 */
public class SwipeRefreshWithLoadMoreLayout2 extends SwipeRefreshLayout {

    /**
     * Inflated once and reused for every load cycle; its text and progress wheel are rewritten by
     * setLoading before each attach.
     */
    private final View footerView;
    private final BaseProgressWheel progressWheel;

    RecyclerView recyclerView;
    /**
     * Any value other than 0 allows loading; only setRefershingSuccess changes it.
     */
    int footerState = 1;//0 时不触发加载更多

    private float touchDownY;
    private float touchUpY;
    private boolean loading;
    private final int touchSlop;

    private OnLoadListener loadListener;

    public SwipeRefreshWithLoadMoreLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent; it only enters the list when setLoading hands it to the
        // adapter.
        footerView = this.inflate(context, R.layout.base_footer_load_more, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_list_load_more);
        progressWheel = (BaseProgressWheel) footerView.findViewById(R.id.progressBar1);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.blue1_new_cece);
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout but binds only once: after the first RecyclerView child is found
        // the null check stays false. A setLoading call before this point cannot attach the footer
        // because recyclerView is still null.
        if (recyclerView == null && getChildCount() > 0 && getChildAt(0) instanceof RecyclerView) {
            recyclerView = (RecyclerView) getChildAt(0);
            bindScrollListener();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stores the vertical positions that canTriggerLoad compares, then always passes the event
        // on so refresh and child scrolling behave as usual.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // touchUpY is written only on ACTION_UP, so a scroll callback before the finger
                // lifts compares against the last stored value, or 0 after setLoading(false) reset
                // it.
                touchUpY = getY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断当前是否可以触发加载
     *
     * @param lastItemOffset 最后视图位置
     * @param itemCount      元素个数
     * @return 是否可以触发加载
     * @see #bindScrollListener() 传入值
     */
    private boolean canTriggerLoad(int lastItemOffset, int itemCount) {

        // For example, with a touch slop of 16, a down value of 400 and an up value of 100 give
        // 300, which counts as enough of an upward drag.
        boolean isUpperDragEnough = touchDownY - touchUpY >= touchSlop;
        boolean isLastItemOffset = lastItemOffset == itemCount - 1;
        boolean isLoading = !loading;
        boolean isFooterState = footerState == 0 ? false : true;
        // All five conditions must hold; while loading is true (set by triggerLoad or
        // setRefershingNoMoreData) no further load fires.
        if (isUpperDragEnough && isLastItemOffset && isLoading && isFooterState && canLoadMore) {
            return true;
        }
        return false;
    }

    public void setCanLoadMore(Boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    private void triggerLoad() {
        if (loadListener != null) {
            // Loading is set before onLoad so the next onScrolled callbacks, which keep arriving
            // while the list settles, see loading as true and do not call onLoad again.
            setLoading(true, false, false);
            loadListener.onLoad();
        }
    }

    /**
     * 请在获取到数据，加载数据失败，已加载全部 <br/>
     * 之后调用 {@link #setLoading(boolean, boolean, boolean)}
     *
     * @param loading     是否正在加载
     * @param loadSuccess 是否加载结束（失败或已加载全部）
     * @param loadFull    是否加载全部
     * @see #setRefreshing(boolean)
     */
    public void setLoading(boolean loading, boolean loadSuccess, boolean loadFull) {
        // When loading is true the footer is shown; loadSuccess false means a fetch is in progress
        // (wheel visible), and loadSuccess true shows one of two end texts, picked by loadFull,
        // with the wheel hidden.
        this.loading = loading;
        if (this.loading) {
            if (loadSuccess) {
                if (loadFull) {
                    footerText.setText("没有更多数据了");
                } else {
                    footerText.setText("加载失败");
                }
                progressWheel.setVisibility(View.GONE);
            } else {
                footerText.setText("加载中...");
                progressWheel.setVisibility(View.VISIBLE);
            }

            if (recyclerView != null && recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
                ((BaseRecyclerAdapter) recyclerView.getAdapter()).addFooterView(footerView);
            }
        } else {
            if (recyclerView != null && footerView != null && recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {

                ((BaseRecyclerAdapter) recyclerView.getAdapter()).addFooterView(null);
            }
            touchDownY = 0;
            touchUpY = 0;
        }
    }

    /**
     * RecyclerView添加滚动监听
     */
    private void bindScrollListener() {

        // setOnScrollListener keeps a single listener, so a later call to it on the same
        // RecyclerView replaces this one.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only LinearLayoutManager and its subclasses are checked; other layout managers
                // never trigger a load.
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // With 20 items the last index is 19, so a last visible position of 19 passes.
                    // With an empty adapter the method returns -1, which equals 0 - 1, so this
                    // check and the equality in canTriggerLoad both pass.
                    if (lastItemPosition >= (recyclerView.getAdapter().getItemCount() - 1)) {
                        boolean canTriggerLoad = canTriggerLoad
                                (lastItemPosition, recyclerView.getAdapter().getItemCount());
                        if (canTriggerLoad) {
                            triggerLoad();
                        }
                    }
                }
            }
        });
    }

    private boolean canLoadMore = true;
    private TextView footerText;

    /**
     * With refreshing false, setLoading takes its else branch, so loadSuccess and loadFull have no
     * effect and the footer is detached.
     */
    public void setRefreshingAndLoadmore(boolean refreshing, boolean loadSuccess, boolean loadFull) {
        super.setRefreshing(refreshing);
        setLoading(refreshing, loadSuccess, loadFull);
    }

    public void setRefershingSuccess(int state) {
        setRefreshingAndLoadmore(false, false, false);
        // Assigned after the footer is detached; a state of 0 blocks later loads until another
        // call sets a nonzero value.
        footerState = state;
    }

    public void setRefershingFail() {
        setRefreshingAndLoadmore(false, true, false);
    }

    public void setRefershingNoMoreData() {
        // Leaves loading true, so no load can fire until setLoading(false, ...) or a refresh-end
        // call runs.
        setLoading(true, true, true);
    }

    /**
     * 请在获取到数据，加载数据失败，已加载全部 <br/>
     * 之后调用 {@link #setRefreshingAndLoadmore(boolean, boolean, boolean)} <br/>
     * {@link #setRefershingSuccess(int)} {@link #setRefershingFail()}{@link #setRefershingNoMoreData()}
     */
    public interface OnLoadListener {
        void onLoad();
    }

    public void setOnLoadmoreListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Starts true, so on the first gesture after creation every move goes to the children; it
     * becomes false only after an up or cancel event.
     */
    private boolean intercepting = true;
    private float interceptDownY;
    private float interceptDownX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptDownY = ev.getY();
                interceptDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    return false;
                }
                float nowY = ev.getY();
                float nowX = ev.getX();
                float offsetX = Math.abs(nowX - interceptDownX);
                float offsetY = Math.abs(nowY - interceptDownY);
                // For example, with a slop of 16, a move of 30 across and 10 down counts as
                // horizontal, so the child keeps the rest of the gesture and the refresh pull does
                // not start.
                if (offsetX > touchSlop && offsetX > offsetY) {
                    intercepting = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                intercepting = false;
                break;
        }
        // Down events, vertical moves and up events go to SwipeRefreshLayout's own logic for
        // deciding on a refresh pull.
        return super.onInterceptTouchEvent(ev);

    }

    public int getFooterHeight() {
        // Returns 0 until the footer has been laid out inside the list.
        return footerView.getHeight();
    }
}
