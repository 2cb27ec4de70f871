/*
 * Wraps another PagerAdapter so the pager sees a page count of Integer.MAX_VALUE, maps each
 * position back onto the wrapped adapter's pages by modulo, and forwards lifecycle and state calls
 * to it unchanged. The news list and count stored here only decide whether the reported count is
 * zero or Integer.MAX_VALUE; neither is passed to the wrapped adapter.
 */
package com.valrato.cc.view.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valrato.cc.model.HomeNews;

import java.util.List;

public class InfiniteLoopViewPagerAdapter extends PagerAdapter {
    private final PagerAdapter realAdapter;
    private List<HomeNews> newsList;
    /**
     * Any nonzero value from setCount makes getCount report Integer.MAX_VALUE even before a news
     * list is set.
     */
    private int count = 0;

    public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
    }

    public void setData(List<HomeNews> news){
        this.newsList = news;
        // Makes the pager re-read getCount, which changes from 0 to Integer.MAX_VALUE once a
        // non-null list is set; an empty list still counts as set.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (count != 0){
            return Integer.MAX_VALUE;
        }else {
            if (newsList == null) {
                return 0;
            }else {
                return Integer.MAX_VALUE;
            }
        }

    }

    public void setCount(int count){
        this.count = count;
    }

    private int getRealCount() {
        return realAdapter.getCount();
    }

    /**
     * Returns the wrapped adapter's answer directly; getItemPosition itself is not overridden
     * here.
     */
    public int getRealItemPosition(Object object) {
        return realAdapter.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skips the modulo when the wrapped adapter has no pages, which avoids dividing by zero;
        // the destroy call is then simply dropped.
        if (getRealCount() != 0){
            position = position % getRealCount();
            realAdapter.destroyItem(container, position, object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (getRealCount() != 0){
            // Maps the virtual position onto a real page, e.g. with 3 real pages position 400004
            // becomes 400004 % 3 = 2.
            position = position % getRealCount();
            return realAdapter.instantiateItem(container, position);
        }else {
            // With no real pages nothing is created and the pager gets null.
            return null;
        }

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        realAdapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return realAdapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        realAdapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return realAdapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        realAdapter.startUpdate(container);
    }
}
