/*
 * A FrameLayout holding a ViewPager of images with a row of dots over its bottom. Settings and
 * urls are only stored until start(), which installs a fresh adapter over the current urls,
 * rebuilds one dot per url and schedules turning. Auto play is a Runnable posted on this view that
 * moves to the next page and posts itself again; startAutoPlay, stopAutoPlay and leaving the
 * window remove it. Image loading is left to the LessonBannerImageLoader and clicks to the
 * OnBannerListener, both read when a page is made.
 */
package com.valrato.cc.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrato.cc.view.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pictures shown one at a time, swiped by hand or turned every few seconds, with dots
 * at the bottom showing which one is shown. Use: setImageLoader, update(urls), start().
 */
public class Banner extends FrameLayout {

    /**
     * Both the wait before the first turn and the gap between later ones.
     */
    private static final long DELAY_MS = 3000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * Shared by the adapter, the turn task and the dots; update changes it without telling the
     * adapter, so start() must follow.
     */
    private final List<String> urls = new ArrayList<>();
    private LessonBannerImageLoader imageLoader;
    private OnBannerListener bannerListener;
    /**
     * Outside listener; only onPageSelected is passed on to it.
     */
    private ViewPager.OnPageChangeListener pageListener;
    private boolean autoPlay = true;
    private boolean indicatorVisible = true;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = urls.size();
            // When there is at most one url or auto play is off, the task ends without posting
            // itself again.
            if (count > 1 && autoPlay) {
                // Modulo wraps the last page to the first, e.g. with 4 urls page 3 turns to page
                // 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
                postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Places the dots 8 dp above the bottom edge.
        params.bottomMargin = dp(8);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and automatic turns both arrive here, so the dots follow either.
                selectDot(position);
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }
        });
    }

    public Banner setImageLoader(LessonBannerImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    /** The picture urls to show; they appear at the next start(). */
    public Banner update(List<String> imageUrls) {
        // The urls are copied, so later changes to the caller's list are not seen.
        urls.clear();
        if (imageUrls != null) {
            urls.addAll(imageUrls);
        }
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        indicator.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    /** Shows the pictures from the first one and starts turning them when auto play is on. */
    public Banner start() {
        // A new adapter each time makes the pager rebuild its pages from the current urls.
        pager.setAdapter(new SlideAdapter());
        indicator.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        // Recomputes visibility, so a single picture shows no dots even when the indicator is on.
        indicator.setVisibility(indicatorVisible && urls.size() > 1 ? VISIBLE : GONE);
        // Marks the first dot directly to match the page a new adapter shows.
        selectDot(0);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        // Removing first leaves at most one pending turn, so repeated calls do not speed up the
        // turning.
        removeCallbacks(turnTask);
        if (autoPlay && urls.size() > 1) {
            postDelayed(turnTask, DELAY_MS);
        }
    }

    public void stopAutoPlay() {
        removeCallbacks(turnTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending turn so the runnable does not keep reposting after the view leaves the
        // window.
        stopAutoPlay();
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each call builds a new oval per dot: white for the shown page, translucent white for
            // the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates, e.g. 6 dp at density 2.625 is 15.75, stored as 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for a page is the ImageView itself, since instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                // Without a loader the page stays blank.
                imageLoader.displayImage(container.getContext(), urls.get(position), image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        // position is captured per page, so a click reports the index the page was
                        // built for.
                        bannerListener.OnBannerClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned by instantiateItem for this page.
            container.removeView((View) object);
        }
    }
}
