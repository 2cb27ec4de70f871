/*
 * A ViewPager subclass that shifts requested items deep into a large position range and pauses and
 * resumes the auto-scroll state of the registered list fragments around touches.
 * setInfinateAdapter stores a fragment and a shared Handler, then installs the adapter. During a
 * touch, dispatchTouchEvent clears the fragment flags and empties the handler's queue on down and
 * move. On up or cancel it restores the flags and posts message 1 after 500 ms, and then every
 * event goes on to ViewPager.
 */
package com.valrato.cc.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valrato.cc.fragment.CommunityListFragment;
import com.valrato.cc.live.LiveListFragment;

public class InfiniteLoopViewPager extends ViewPager {
    private CommunityListFragment communityFragment;
    private LiveListFragment liveFragment;
    /**
     * Shared with the owning fragment; touch handling removes all of its pending callbacks and
     * messages, so anything else queued on it is dropped too.
     */
    private Handler handler;

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteLoopViewPager(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Either overload may be called; each keeps only its own fragment field, so after both calls
     * touches update both fragments, while the handler from the last call replaces the earlier
     * one.
     */
    public void setInfinateAdapter(CommunityListFragment fragment, Handler handler, PagerAdapter adapter) {
        this.communityFragment = fragment;
        this.handler = handler;
        setAdapter(adapter);
    }

    public void setInfinateAdapter(LiveListFragment liveFragment, Handler handler, PagerAdapter adapter) {
        this.liveFragment = liveFragment;
        this.handler = handler;
        setAdapter(adapter);
    }

    private int getOffsetAmount() {
        return 400000;
    }

    @Override
    public void setCurrentItem(int item) {
        // Folds the item to its remainder modulo the adapter count and adds the fixed offset, e.g.
        // with 5 pages item 7 becomes 7 % 5 + 400000 = 400002, far from position zero.
        super.setCurrentItem(item % getAdapter().getCount() + getOffsetAmount());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Runs for every event before the pager handles it, whether or not a child ends up
        // consuming the touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (communityFragment != null) {
                    communityFragment.resumed = false;
                    communityFragment.autoScrollDisabled = true;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                if (liveFragment != null){
                    // These LiveListFragment fields are static, so the change applies to every
                    // instance; liveFragment itself is only checked for null.
                    LiveListFragment.isResumed = false;
                    LiveListFragment.isAutoScrollPaused = true;
                    if (handler != null){
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (communityFragment != null) {
                    communityFragment.autoScrollDisabled = true;
                    communityFragment.resumed = false;
                }
                if (liveFragment != null){
                    LiveListFragment.isAutoScrollPaused = true;
                    LiveListFragment.isResumed = false;
                }
                // Unlike the down case, the queue is cleared on move even when no fragment is
                // registered.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (communityFragment != null) {
                    communityFragment.resumed = true;
                    communityFragment.autoScrollDisabled = false;
                }
                if (liveFragment != null){
                    LiveListFragment.isResumed = true;
                    LiveListFragment.isAutoScrollPaused = false;
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    // Clearing first leaves a single delayed message 1 queued, so repeated
                    // releases restart the 500 ms wait instead of stacking messages.
                    handler.sendEmptyMessageDelayed(1, 500);
                }
                break;
        }
        // The result is ViewPager's unchanged; this override only adds side effects.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }
}
