/*
 * Base activity for a presenter-backed screen that shows one paged list of M items in a
 * RecyclerView inside a swipe-refresh layout that can also load more. onCreate sets the layout and
 * calls initViews, which builds the adapter and wires the refresh and load-more listeners. Those
 * listeners only set the loadingMore flag and issue no request. A response given to handleResponse
 * goes to showData, which appends rows when loadingMore is true and replaces them otherwise, and
 * then to addFooterView, which adds an end-of-list label when the response's d.a flag is false.
 */
package com.valrato.cc.mvp.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrato.cc.base.R;
import com.valrato.cc.base.basebean.BaseResponse;
import com.valrato.cc.base.basebean.ListInfoResponse;
import com.valrato.cc.base.recyclerview.BaseRecyclerAdapter;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.base.recyclerview.SwipeRefreshWithLoadMoreLayout2;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.GridLayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * V is the view type handed to the presenter, T the presenter and M the list item type.
 */
public abstract class BaseListPresenterActivity<V, T extends BasePresenter<V>, M> extends
        BasePresenterActivity<V, T> {

    protected SwipeRefreshWithLoadMoreLayout2 refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter<M> adapter;
    /**
     * True when the next shown page should be appended; false after a pull-to-refresh, so the list
     * is replaced.
     */
    protected boolean loadingMore;
    protected String noMoreDataText = ResourceHelper.getString(R.string.base_no_more_data);
    /**
     * Set from the d.a flag of the last response that carried items; setLoadingMore and resetData
     * set it back to true.
     */
    protected boolean hasMore = true;
    protected TextView footerView;

    /**
     * Override to change the list layout; initViews calls it once, before the adapter is set.
     */
    protected android.support.v7.widget.RecyclerView.LayoutManager createLayoutManager() {
        return GridLayoutUtil.getLinearLayoutManager(currentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the ids recyclerView and refresh_layout, since initViews uses
        // both lookups without null checks.
        setContentView(getLayoutResId());
        initViews();
    }

    protected int getLayoutResId() {
        return R.layout.base_recyclerview;
    }

    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView.setLayoutManager(createLayoutManager());

        // The adapter starts with an empty list and asks initItem for a holder for each view type.
        adapter = new BaseRecyclerAdapter<M>(currentActivity, new ArrayList<M>()) {
            @Override
            public BaseViewHolderItme<M> setItme(int i) {
                return initItem(i);
            }
        };
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnLoadmoreListener(() -> onLoadMore());
        refreshLayout.setOnRefreshListener(() -> onRefresh());

    }

    public abstract BaseViewHolderItme<M> initItem(int viewtype);

    private void onLoadMore() {
        // Waits 500 ms before switching to append mode; new Handler() posts to the looper of the
        // calling thread.
        new Handler().postDelayed(() -> loadMoreDelayed(), 500);

    }

    private void loadMoreDelayed() {
        if (refreshLayout != null) {
            setLoadingMore(true);
        }
    }

    private void onRefresh() {
        // Switches to replace mode only while the layout reports an active refresh.
        if (refreshLayout.isRefreshing()) {
            setLoadingMore(false);
        }
    }

    protected void showEmptyIfNeeded() {
        // Acts only when the list is empty or there is no adapter, and then only resets the flags
        // so the next page replaces the list.
        if (hasMore && (adapter == null || adapter.getCount() <= 0)) {
            setLoadingMore(false);
        }

    }

    /**
     * Does nothing once the activity is finishing; otherwise it gives the adapter a fresh empty
     * list and resets the paging flags.
     */
    protected void resetData() {
        if (isFinishing()) {
            return;
        }

        if (adapter != null && adapter.getCount() > 0) {
            adapter.setData(new ArrayList<M>());

        }
        hasMore = true;

        showEmptyIfNeeded();
    }

    protected void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // hasMore becomes true on every call, for both load-more and refresh.
        this.hasMore = true;
    }

    protected void handleResponse(BaseResponse<ListInfoResponse<M>> response) {
        if (isFinishing()) {
            return;
        }

        // Only 200 in the response's a field counts as success; any other value shows the network
        // error.
        if (response.a == 200) {
            // An empty or missing item list changes neither the rows, the flags nor the refresh
            // layout.
            if (response.d != null && response.d.c != null && response.d.c.size() > 0) {
                hasMore = response.d.a;
                showData(response.d.c);

                // With d.a false the end-of-list label is added; otherwise the adapter is given
                // null as its footer.
                if (!hasMore) {
                    addFooterView(true);
                } else {
                    addFooterView(false);
                }

            } else {
                if (adapter == null || adapter.getCount() <= 0) {
                }

            }

        } else {
            showNetworkError();
        }
    }

    protected void showData(List<M> data) {
        try {
            // handleResponse never passes null, so this branch runs only on a direct call. Header
            // rows are left out of the count: 3 items with 1 header leave 2 rows, so loading more
            // is turned off; 1 item with 1 header leaves 0, so onEmptyData runs.
            if (data == null) {
                if ((adapter.getItemCount() - adapter.getHeaderViewCount()) > 0) {
                    refreshLayout.setRefershingNoMoreData();
                    refreshLayout.setCanLoadMore(false);
                } else {
                    refreshLayout.setRefershingSuccess(0);
                    onEmptyData();
                }
                return;
            }

            refreshLayout.setRefershingSuccess(data.size());
            onNotEmptyData();
            if (loadingMore) {

                // Appending keeps the current rows, then scrolls down by the load-more footer's
                // height.
                adapter.addAll(data);
                recyclerView.scrollBy(0, refreshLayout.getFooterHeight());

            } else {
                adapter.setData(data);
                // Replacing drops every row and jumps back to the top.
                recyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {
            // Any exception during the update is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook, empty here; called only from the null branch of showData when no rows remain.
     */
    public void onEmptyData() {

    }

    /**
     * Subclass hook, empty here; called for each non-null list before its rows are shown.
     */
    public void onNotEmptyData() {

    }

    protected void showNetworkError() {
        refreshLayout.setRefershingFail();
        // Marks the refresh as failed and shows a long toast.
        Toast.makeText(currentActivity, "网络异常", Toast.LENGTH_LONG).show();
    }

    public void addFooterView(boolean isOver) {
        if (isOver) {
            // Each call with true builds a new label: full width, centred, black 12 sp text, with
            // dip2px(10) pixels of padding above and below.
            footerView = new TextView(currentActivity);
            android.view.ViewGroup.LayoutParams params =
                    new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            footerView.setGravity(Gravity.CENTER);
            footerView.setText(noMoreDataText);
            footerView.setTextColor(Color.BLACK);
            footerView.setPadding(0, DensityUtil.dip2px(currentActivity, 10), 0,
                    DensityUtil.dip2px(currentActivity, 10));
            footerView.setTextSize(12);
            adapter.addFooterView(footerView);
        } else {
            adapter.addFooterView(null);
        }
    }
}
