/*
 * Fragment base for a paged list, built on BaseFragment's setup chain. initView finds the
 * RecyclerView and the SwipeRefreshWithLoadMoreLayout2 in the base_recyclerview layout and
 * attaches a BaseRecyclerAdapter whose holders come from initItem. Gestures only set the
 * loadingMore flag, with load-more delayed by 500 ms. Subclasses fetch data and pass each result
 * to handleResponse, which sends a page to showData; showData appends in load-more mode and
 * replaces otherwise. A "no more data" footer is added once the server reports no further pages.
 */
package com.valrato.cc.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrato.cc.base.basebean.BaseResponse;
import com.valrato.cc.base.basebean.ListInfoResponse;
import com.valrato.cc.base.recyclerview.BaseRecyclerAdapter;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.base.recyclerview.SwipeRefreshWithLoadMoreLayout2;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.GridLayoutUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载数据的 fragment 基类
 */

public abstract class BaseListFragment<T> extends BaseFragment {

  /**
   * Subclasses return the view holder for an item type; the adapter built in initView calls this
   * for each type it renders.
   */
  public abstract BaseViewHolderItme<T> initItem(int type);

  protected RecyclerView recyclerView;
  protected SwipeRefreshWithLoadMoreLayout2 refreshLayout;
  protected BaseRecyclerAdapter<T> adapter;
  protected boolean loadingMore;


  protected TextView footerView;
  /**
   * Resolved when the fragment object is constructed and used as the footer text after the last
   * page.
   */
  protected String noMoreDataText = ResourceHelper.getString(R.string.base_no_more_data);
  protected boolean hasMore = true;

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without attaching to the container, as Fragment.onCreateView requires; this layout
    // must contain recyclerView and refresh_layout for initView.
    return inflater.inflate(R.layout.base_recyclerview, container, false);
  }


  /**
   * The layout manager initView gives the list; a linear one by default.
   */
  protected RecyclerView.LayoutManager createLayoutManager() {
    return GridLayoutUtil.getLinearLayoutManager(this.activity);
  }

  /**
   * Runs as the first step of BaseFragment.init, so the list widgets exist before the later hooks
   * and before initData.
   */
  @Override
  protected void initView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    refreshLayout = (SwipeRefreshWithLoadMoreLayout2) view.findViewById(R.id.refresh_layout);
    recyclerView.setLayoutManager(createLayoutManager());
    // Item-holder creation is delegated to initItem; the adapter starts with an empty list.
    adapter = new BaseRecyclerAdapter<T>(this.activity, new ArrayList<>()) {
      @Override
      public BaseViewHolderItme<T> setItme(int type) {
        return initItem(type);
      }
    };
    recyclerView.setAdapter(adapter);
    // Load-more goes through a delayed post, while refresh is handled at once.
    refreshLayout.setOnLoadmoreListener(() -> requestLoadMore());
    refreshLayout.setOnRefreshListener(() -> onRefresh());
  }


  private void requestLoadMore() {
    // The Handler uses the calling thread's looper; startLoadMore runs 500 ms later on that
    // thread.
    new Handler().postDelayed(BaseListFragment.this::startLoadMore, 500);
  }


  private void startLoadMore() {
    // Guards against the post firing before the refresh layout was found.
    if (refreshLayout == null) {
      return;
    }
    setLoadingMore(true);
  }

  private void onRefresh() {
    // Only an active refresh switches to replace mode, so the next page resets the list.
    if (refreshLayout.isRefreshing()) {
      setLoadingMore(false);
    }
  }


  protected void checkEmpty() {

    // If more pages are expected but nothing is shown, or there is no adapter yet, the next data
    // replaces the list instead of being appended.
    if (hasMore && (adapter == null || adapter.getCount() <= 0)) {
      setLoadingMore(false);
    }
  }

  protected void clearAndReload() {
    // Reads the host stored in onAttach; closing hosts are skipped.
    if (activity.isFinishing()) {
      return;
    }
    // Only clears a non-empty adapter, then resets hasMore and the loading mode; fetching is left
    // to the caller.
    if (adapter != null && adapter.getCount() > 0) {
      adapter.setData(new ArrayList<T>());
    }
    hasMore = true;
    checkEmpty();
  }

  protected void setLoadingMore(boolean loadingMore) {
    // Every mode change also resets hasMore to true.
    this.loadingMore = loadingMore;
    this.hasMore = true;
  }

  protected void handleResponse(BaseResponse<ListInfoResponse<T>> response) {

    // Drops late responses once the host activity is finishing.
    if (activity.isFinishing()) {
      return;
    }

    // Status 200 takes the data path; anything else shows the network error.
    if (response.a == 200) {

      if ((response.d == null) || (response.d.c == null) || (response.d.c.size() <= 0)) {
        // An empty or missing page is sent to showData as null: existing rows are kept and
        // load-more is turned off, or onEmptyData runs when there are none.
        showData(null);
        return;
      }
      // d.a is stored as hasMore and also chooses whether the footer is added or cleared.
      hasMore = response.d.a;
      showData(response.d.c);
      if (!hasMore) {
        // 没有更多数据时添加footer
        addFooterView(true);
      } else {
        addFooterView(false);
      }
    } else {
      showNetError();
    }
  }


  protected void showData(List<T> response) {
    try {

      if (response == null) {
        // Rows minus headers, e.g. 3 items and 1 header gives 2, so the layout is marked as having
        // no more data and load-more is disabled.
        if (adapter.getItemCount() - adapter.getHeaderViewCount() > 0) {
          refreshLayout.setRefershingNoMoreData();
          refreshLayout.setCanLoadMore(false);
        } else {
          onEmptyData();
        }
        return;
      }

      // Ends the refresh animation with the page size before the rows change.
      refreshLayout.setRefershingSuccess(response.size());

      onNotEmptyData();
      // When loading more, the page is appended and the list scrolls by the footer height;
      // otherwise it replaces the list and jumps to the first row.
      if (loadingMore) {
        adapter.addAll(response);
        // Scrolling by the footer height brings the first appended rows into view.
        recyclerView.scrollBy(0, refreshLayout.getFooterHeight());
      } else {
        adapter.setData(response);
        recyclerView.scrollToPosition(0);
      }

    } catch (Exception e) {
      // Exceptions are printed and swallowed, so a failure part-way leaves the earlier steps
      // applied.
      e.printStackTrace();
    }

  }

  protected void showNetError() {
    // Marks the refresh as failed and shows a long network-error toast on the host.
    refreshLayout.setRefershingFail();
    Toast.makeText(this.activity, "网络异常", Toast.LENGTH_LONG).show();
  }


  public void addFooterView(boolean isAdd) {
    if (isAdd) {
      // A fresh footer view is created on each call, with 10 dp vertical padding and 12 sp black
      // centered text.
      footerView = new TextView(this.activity);
      ViewGroup.LayoutParams laoutParams = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      footerView.setLayoutParams(laoutParams);
      footerView.setGravity(Gravity.CENTER);
      footerView.setText(noMoreDataText);
      footerView.setTextColor(Color.BLACK);
      footerView.setPadding(0,
          DensityUtil.dip2px(this.activity, 10), 0,
          DensityUtil.dip2px(this.activity, 10));
      footerView.setTextSize(12);
      adapter.addFooterView(footerView);
    } else {
      // null asks the adapter to drop its footer.
      adapter.addFooterView(null);
    }
  }

  /**
   * Hook for subclasses, called when a null page arrives while only headers are shown.
   */
  public void onEmptyData() {
  }

  public void onNotEmptyData() {
  }
}
