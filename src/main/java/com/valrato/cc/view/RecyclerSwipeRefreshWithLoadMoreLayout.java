/*
 * Extends the pull-to-refresh layout so that it also drives paged loading for a RecyclerView
 * child. On its first layout it takes the first child RecyclerView and adds a scroll listener to
 * it. On each scroll, the listener tells an optional ScrollListener when the first item leaves or
 * returns to the top. When a downward scroll reaches the last item, it calls
 * LoadMoreListener.onLoad, gated by canLoadMore. The loading flag and loadResult are shared
 * between these callbacks and the public setters, which callers use to report the end of a refresh
 * or load. Touch interception is skipped for horizontal drags.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.socks.library.KLog;
import com.valrato.cc5.R;

public class RecyclerSwipeRefreshWithLoadMoreLayout extends SwipeRefreshLayout {

	/**
	 * When true, ACTION_MOVE events return false without reaching the superclass. It starts true,
	 * is cleared on up or cancel, and is set again once a move goes horizontal.
	 */
	private boolean interceptEnabled = true;
	private float startY, startX;
	private int touchSlop;
	private String tag = "SwipeRefreshLayout";

	/**
	 * 触发上拉加载更多监听器
	 */
	private LoadMoreListener loadMoreListener;
	/** 当前RecyclerView */
	private RecyclerView recyclerView;
	/** 标记是否正在加载 */
	private boolean loading;
	/** 记录顶部是否已滑出 */
	private boolean scrolledAway = false;
	/** 底部"加载更多"和刷新成功/失败提示 */
	private final View footerView;
	private TextView loadMoreText;
	private float downY;
	private float upY;
	/**
	 * Set by setRefershingSuccess; any nonzero value lets canLoadMore pass its fourth check.
	 */
	int loadResult = 1;// 为0时不再加载更多
	private ScrollListener scrollListener;

	public interface LoadMoreListener {
		public void onLoad();
	}
	public interface ScrollListener{
		public void onScroll(int state);
	}

	public RecyclerSwipeRefreshWithLoadMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		footerView = inflate(context, R.layout.base_footer_load_more, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.tv_list_load_more);
		// Finger movement, in pixels, below which a drag does not count as horizontal.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 设置刷新指示器颜色
		setColorSchemeResources(R.color.blue1_new_cece);
	}

	/**
	 * 取第一个子View作为RecyclerView并监听其滑动
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The RecyclerView is captured only once, so the scroll listener is attached on the first
		// layout that finds it and never again.
		if (recyclerView == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof RecyclerView) {
				recyclerView = (RecyclerView) getChildAt(0);
				attachScrollListener();
			}
		}
	}

	/**
	 * 是否需要加载更多
	 */
	private boolean canLoadMore() {
		// 2).列表必须滑到最后一条
		// 3).列表没有正在加载
		// 4).并且有刷新结果
		boolean condition1 = true;
		KLog.a("condition1:" + condition1 + "  mDownY:" + downY + "  mUpY:" + upY);
		// True only with a GridLayoutManager and an adapter whose last position is visible; for
		// example, 20 items with last visible position 19.
		boolean condition2 = false;
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			if (recyclerView.getAdapter() != null) {
				GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
				condition2 = (layoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter()
						.getItemCount() - 1);
			}
		}
		KLog.a("condition2:" + condition2);
		boolean condition3 = !loading;
		KLog.a("condition3:" + condition3);
		boolean condition4 = (loadResult != 0);
		KLog.a("condition4:" + condition4);
		Log.i(tag, "condition1 = " + condition1 + " condition2 = " + condition2 + " condition3 = "
				+ condition3 + " condition4 = " + condition4);
		return condition1 && condition2 && condition3 && condition4;
	}

	/**
	 * 触发加载更多
	 */
	private void triggerLoadMore() {
		if (loadMoreListener != null) {
			// Loading is set before onLoad so that further scroll callbacks fail the not-loading
			// check until the caller ends the load.
			setLoading(true, false);
			loadMoreListener.onLoad();
		}
	}

	/**
	 * 设置加载状态
	 * 
	 * @param loading
	 * @param fail
	 */
	public void setLoading(boolean loading, boolean fail) {
		this.loading = loading;
		// Clearing loading also resets the recorded touch positions, which are only logged. Text
		// changes only when loading starts.
		if (this.loading == false) {
			downY = 0f;
			upY = 0f;
		} else {
			if (fail == false) {
				loadMoreText.setText("加载中...");
			} else {
				loadMoreText.setText("加载失败");
			}
		}
	}

	/**
	 * 监听滑动事件
	 */
	private void attachScrollListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
				int firstVisibleItemPosition = 0;
				int visibleItemCount = 0;
				int totalItemCount = 0;
				KLog.d(dy);
				RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
				visibleItemCount = layoutManager.getChildCount();
				// The layout manager is cast, so it must be a GridLayoutManager or a subclass.
				firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
				totalItemCount = ((GridLayoutManager) layoutManager).getItemCount();

				if (scrollListener != null) {
					// A position of -1 (no items) also counts as being at the top. Each transition
					// fires the listener once, because scrolledAway records the last state
					// reported.
					if (firstVisibleItemPosition <= 0) {
						if (scrolledAway) {
							scrollListener.onScroll(0);
							scrolledAway = false;
						}
					} else {
						if (!scrolledAway) {
							scrollListener.onScroll(1);
							scrolledAway = true;
						}
					}
				}

				// Example: first visible 15, 5 children, 20 items, and dy above 0 gives 15+5 == 20
				// and 20 > 5, so canLoadMore is asked. A list that fits on screen never triggers a
				// load.
				if (dy > 0 && firstVisibleItemPosition + visibleItemCount == totalItemCount
						&& totalItemCount > visibleItemCount) {
					// scroll to bottom
					if (canLoadMore()) {
						triggerLoadMore();
					}
				}
			}
		});
	}
	public void setScroll(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * 设置正在刷新
	 * 
	 * @param refresh
	 * @param fail
	 */
	public void setRefreshingAndLoadmore(boolean refresh, boolean fail) {
		super.setRefreshing(refresh);
		setLoading(refresh, fail);
	}

	/**
	 * 刷新结束
	 * 
	 * @param result
	 */
	public void setRefershingSuccess(int result) {
		setRefreshingAndLoadmore(false, false);
		// A result of 0 blocks further loads until a nonzero result is set.
		loadResult = result;
	}

	public void setRefershingFail() {
		// Because loading becomes false, the fail flag leaves the footer text unchanged, and
		// loadResult keeps its last value.
		setRefreshingAndLoadmore(false, true);
	}

	/**
	 * 上拉加载监听器
	 * 
	 * @param loadMoreListener
	 */
	public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			startY = ev.getY();
			startX = ev.getX();
			downY = ev.getY();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			upY = ev.getY();
			interceptEnabled = false;

			break;

		case MotionEvent.ACTION_MOVE:

			upY = ev.getY();
			if (interceptEnabled) {
				return false;
			}
			final float y = ev.getY();
			final float x = ev.getX();
			final float yDiff = Math.abs(y - startY);
			final float xDiff = Math.abs(x - startX);

			// A drag wider than the touch slop and wider than it is tall goes to the children for
			// the rest of the gesture.
			if (xDiff > touchSlop && xDiff > yDiff) {
				interceptEnabled = true;
				return false;

			}

			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
