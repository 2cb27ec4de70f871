/*
 * Fragment base for a presenter-backed paged list of M items, shown in a RecyclerView inside a
 * swipe-refresh layout that can load more. createView inflates the list layout and initView builds
 * the adapter and listeners. The listeners only set loadingMore, which decides whether showData
 * appends or replaces the rows. handleResponse shows non-empty pages and adds the end-of-list
 * label when d.a is false. The host activity is checked for finishing, and the activity field
 * supplies the context for the adapter, the toast and the footer.
 */
package com.valrato.cc.mvp.base;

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

public abstract class BaseListPresenterFragment<V, T extends BasePresenter<V>, M> extends
		BasePresenterFragment<V, T> {


	protected SwipeRefreshWithLoadMoreLayout2 refreshLayout;
	protected RecyclerView recyclerView;
	protected BaseRecyclerAdapter<M> adapter;
	/**
	 * True when the next shown page should be appended instead of replacing the list.
	 */
	protected boolean loadingMore;
	protected String noMoreDataText = ResourceHelper.getString(R.string.base_no_more_data);
	protected boolean hasMore = true;
	protected TextView footerView;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
									  Bundle savedInstanceState) {
		// attachToRoot is false, so the caller decides where the inflated view is attached.
		return inflater.inflate(R.layout.base_recyclerview, container, false);
	}

	protected RecyclerView.LayoutManager createLayoutManager() {
		return GridLayoutUtil.getLinearLayoutManager(activity);
	}

	@Override
	protected void initView(View view) {
		recyclerView = view.findViewById(R.id.recyclerView);
		// Both ids must exist in the inflated view, since they are used without null checks.
		refreshLayout = view.findViewById(R.id.refresh_layout);
		recyclerView.setLayoutManager(createLayoutManager());

		adapter = new BaseRecyclerAdapter<M>(activity, new ArrayList<M>()) {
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
		// Waits 500 ms before switching to append mode.
		new Handler().postDelayed(() -> loadMoreDelayed(), 500);

	}

	private void loadMoreDelayed() {
		if (refreshLayout != null) {
			setLoadingMore(true);
		}
	}

	private void onRefresh() {
		if (refreshLayout.isRefreshing()) {
			setLoadingMore(false);
		}
	}

	protected void showEmptyIfNeeded() {
		if (hasMore && (adapter == null || adapter.getCount() <= 0)) {
			setLoadingMore(false);
		}

	}

	protected void resetData() {
		// Returns at once while the host activity is finishing; otherwise it empties the adapter
		// and resets the paging flags.
		if (activity.isFinishing()) {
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
		if (activity.isFinishing()) {
			return;
		}

		// Only 200 in the a field counts as success; an empty item list changes nothing here.
		if (response.a == 200) {
			if (response.d != null && response.d.c != null && response.d.c.size() > 0) {
				hasMore = response.d.a;
				showData(response.d.c);

				// With d.a false the end-of-list label is added; otherwise the adapter receives
				// null as its footer.
				if (!hasMore) {
					addFooterView(true);
				} else {
					addFooterView(false);
				}

			}

		} else {
			showNetworkError();
		}
	}

	protected void showData(List<M> data) {
		try {
			if (data == null) {
				// Header rows are left out of the count: 3 items with 1 header leave 2, so loading
				// more is turned off.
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

				adapter.addAll(data);
				// Appending keeps the rows and scrolls down by the footer height; replacing jumps
				// back to the top.
				recyclerView.scrollBy(0, refreshLayout.getFooterHeight());

			} else {
				adapter.setData(data);
				recyclerView.scrollToPosition(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEmptyData() {

	}

	public void onNotEmptyData() {

	}

	protected void showNetworkError() {
		refreshLayout.setRefershingFail();
		Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
	}

	public void addFooterView(boolean isOver) {
		if (isOver) {
			// Each call with true creates a new centred 12 sp label with dip2px(10) pixels of
			// vertical padding.
			footerView = new TextView(activity);
			android.view.ViewGroup.LayoutParams params =
					new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			footerView.setLayoutParams(params);
			footerView.setGravity(Gravity.CENTER);
			footerView.setText(noMoreDataText);
			footerView.setTextColor(Color.BLACK);
			footerView.setPadding(0, DensityUtil.dip2px(activity, 10), 0, DensityUtil.dip2px(activity, 10));
			footerView.setTextSize(12);
			adapter.addFooterView(footerView);
		} else {
			adapter.addFooterView(null);
		}
	}
}
