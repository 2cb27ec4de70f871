/*
 * Lets the pull-to-refresh gesture ask a chosen child view whether its content can still scroll
 * up, instead of using the layout's default target. Refresh starts only when canChildScrollUp
 * returns false.
 */
package com.valrato.cc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

	private View scrollUpChild;
	
	public VerticalSwipeRefreshLayout(Context context) {
		super(context);
	}
	
	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollUpChild(View view) {
		scrollUpChild = view;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean canChildScrollUp() {
		if(null != scrollUpChild) {
			// Below API 14 an AbsListView counts as scrolled when its first visible item is past 0
			// or its first child's top sits above the top padding; other views also count any
			// positive scrollY.
			if(Build.VERSION.SDK_INT < 14) {
				if (scrollUpChild instanceof AbsListView) {
					final AbsListView absListView = (AbsListView) scrollUpChild;
					boolean isInTop = absListView.getChildCount() > 0
							&& (absListView.getFirstVisiblePosition() > 0 || absListView
									.getChildAt(0).getTop() < absListView
									.getPaddingTop());
					return isInTop;
				} else {
					return ViewCompat.canScrollVertically(scrollUpChild, -1)
							|| scrollUpChild.getScrollY() > 0;
				}
			} else {
				return ViewCompat.canScrollVertically(scrollUpChild, -1);
			}
		} else {
			// With no view set through setScrollUpChild, the base SwipeRefreshLayout check is
			// used.
			return super.canChildScrollUp();
		}
	}
}
