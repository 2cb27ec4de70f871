/*
 * Activity base for lists built on BaseQuickAdapter and SmartRefreshLayout. onCreate sets the
 * layout, builds the RecyclerView with the subclass adapter, then wires the refresh layout's pull
 * and load-more gestures. Gestures go through startRefresh or requestMoreData, which set the
 * loading flag and call the subclass's refresh or loadMore. The subclass must later call success
 * or failed with the same isRefresh value; that clears loading and finishes the matching
 * animation. The loading flag blocks a second request while one is in flight, and hasMore decides
 * whether load-more ends normally or in the no-more-data state.
 */
package com.valrato.cc.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valrato.cc5.R;

public abstract class BaseRecycleListActivity<T> extends BaseActivity {

  SmartRefreshLayout refreshLayout;
  RecyclerView recyclerView;
  BaseQuickAdapter<T, BaseViewHolder> adapter;

  /**
   * True from the start of a refresh or load-more until complete runs; while it is true, new
   * gestures are ignored.
   */
  boolean loading;
  /**
   * Set to true in initRecyclerView and at each refresh; subclasses call setHasMore(false) after
   * the last page so loadSuccess shows the no-more-data state.
   */
  boolean hasMore;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setLayoutId is called twice; a return of 0 selects base_list_layout, and any other value is
    // used as given, so it must return the same id each time.
    if (setLayoutId() == 0) {
      setContentView(R.layout.base_list_layout);
    } else {
      setContentView(setLayoutId());
    }
    // The recycler comes first because it creates the adapter that the refresh callbacks later
    // notify.
    initRecyclerView();
    initRefreshLayout();
  }

  private void initRecyclerView() {
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    RecyclerView.LayoutManager layoutManager = createLayoutManager();
    recyclerView.setLayoutManager(layoutManager);
    adapter = createAdapter();
    // Subclass headers are added before the adapter is attached to the RecyclerView.
    addHeader(adapter);
    recyclerView.setAdapter(adapter);
    this.hasMore = true;
  }

  private void initRefreshLayout() {
    refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        startRefresh();
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        requestMoreData();
      }
    });
    // Load-more is not offered while the rows do not yet fill the screen.
    refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
    // Default header and footer; setRefreshHeader and setRefreshFooter can replace them after
    // onCreate.
    refreshLayout.setRefreshHeader(new MaterialHeader(this));
    ClassicsFooter footer = new ClassicsFooter(this);
    refreshLayout.setRefreshFooter(footer);
  }

  private RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(this);
  }

  /**
   * Hook that runs once, during onCreate, with the freshly created adapter and before it is
   * attached.
   */
  public void addHeader(BaseQuickAdapter<T, BaseViewHolder> adapter) {
    // 子类可在此添加头部布局
  }

  public SmartRefreshLayout getSmartRefreshLayout() {
    return refreshLayout;
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  public BaseQuickAdapter<T, BaseViewHolder> getAdapter() {
    return adapter;
  }

  public boolean isLoading() {
    return loading;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  public boolean hasMore() {
    return hasMore;
  }

  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  @LayoutRes
  public abstract int setLayoutId();

  /**
   * Called once during onCreate; the returned adapter is kept for the activity's lifetime.
   */
  public abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

  /**
   * Starts a reload; the subclass must finish with success(true) or failed(true), or loading stays
   * set.
   */
  public abstract void refresh();

  /**
   * Fetches the next page; the subclass must finish with success(false) or failed(false).
   */
  public abstract void loadMore();

  //公共方法 //
  ///////////////////////////////////////////////////////////////////////////
  // 设置刷新头部
  ///////////////////////////////////////////////////////////////////////////
  public void setRefreshHeader(RefreshHeader refreshHeader) {
    refreshLayout.setRefreshHeader(refreshHeader);
  }

  ///////////////////////////////////////////////////////////////////////////
  // 设置刷新尾部
  ///////////////////////////////////////////////////////////////////////////
  public void setRefreshFooter(RefreshFooter refreshFooter) {
    this.refreshLayout.setRefreshFooter(refreshFooter);
  }

  public void addRecycleViewHeader(View header) {
    addRecycleViewHeader(header, -1);
  }

  ///////////////////////////////////////////////////////////////////////////
  // 添加头部
  ///////////////////////////////////////////////////////////////////////////
  public void addRecycleViewHeader(View header, int position) {
    // Requires onCreate to have run, because adapter is null before then.
    this.adapter.addHeaderView(header, position);
  }

  ///////////////////////////////////////////////////////////////////////////
  // 添加尾部
  ///////////////////////////////////////////////////////////////////////////
  public void addRecycleViewFooter(View footer) {
    addRecycleViewFooter(footer, -1);
  }

  public void addRecycleViewFooter(View footer, int postion) {
    this.adapter.addFooterView(footer, postion);
  }

  ///////////////////////////////////////////////////////////////////////////
  // 设置能否刷新
  ///////////////////////////////////////////////////////////////////////////
  public void enableRefresh(boolean enableRefresh) {
    this.refreshLayout.setEnableRefresh(enableRefresh);
  }

  ///////////////////////////////////////////////////////////////////////////
  // 设置能否加载更多
  ///////////////////////////////////////////////////////////////////////////
  public void enableloadMore(boolean enableLoadMore) {
    this.refreshLayout.setEnableLoadMore(enableLoadMore);
  }

  ///////////////////////////////////////////////////////////////////////////
  // 子类的请求方法完成需要调用成功或者失败，如果是刷新那么有些事情要重置
  ///////////////////////////////////////////////////////////////////////////
  public void complete() {
    // Before initRefreshLayout has run, it returns early and leaves loading unchanged.
    if (refreshLayout == null) {
      return;
    }
    setLoading(false);
  }

  public void refreshSuccess(boolean success) {
    complete();
    if (success) {
      // A successful refresh also clears any no-more-data state, so load-more works again, and
      // redraws the list.
      refreshLayout.finishRefresh();
      refreshLayout.resetNoMoreData();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else {
      refreshLayout.finishRefresh(false);
    }
  }

  public void loadSuccess(boolean success) {
    complete();
    if (success) {
      // The adapter is redrawn first, then the footer shows either a normal finish or, when
      // hasMore is false, the no-more-data state.
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      if (hasMore()) {
        refreshLayout.finishLoadMore();
      } else {
        refreshLayout.finishLoadMoreWithNoMoreData();
      }
    } else {
      refreshLayout.finishLoadMore(false);
    }
  }

  /////////////////////////////////////////////////////////////////////////
  // 下拉刷新
  /////////////////////////////////////////////////////////////////////////
  protected void startRefresh() {
    // A pull arriving while another request is in flight starts nothing.
    if (isLoading()) {
      return;
    }
    setLoading(true);
    refresh();
    // hasMore is set back to true after refresh() returns, so a value set synchronously inside
    // refresh() does not survive.
    setHasMore(true);
  }

  /////////////////////////////////////////////////////////////////////////
  // 上拉加载更多
  /////////////////////////////////////////////////////////////////////////
  public void requestMoreData() {
    // Ignored while any request is still pending; otherwise it marks loading and asks the subclass
    // for the next page.
    if (isLoading()) {
      return;
    }
    setLoading(true);
    loadMore();
  }

  /////////////////////////////////////////////////////////////////////////
  // loadMore和refresh之后请求成功
  /////////////////////////////////////////////////////////////////////////
  public void success(boolean isRefresh) {
    // isRefresh must match the kind of request that finished, because it picks which animation is
    // ended.
    if (isRefresh) {
      refreshSuccess(true);
    } else {
      loadSuccess(true);
    }
  }

  /////////////////////////////////////////////////////////////////////////
  // loadMore和refresh之后请求失败
  /////////////////////////////////////////////////////////////////////////
  public void failed(boolean isRefresh) {
    // A failure ends the matching animation in its failed state and clears loading.
    if (isRefresh) {
      refreshSuccess(false);
    } else {
      loadSuccess(false);
    }
  }
}
