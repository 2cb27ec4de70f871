/*
 * Hosts the two wish lists in a two-page ViewPager, the top list at index 0 and the latest list at
 * index 1, with a text tab for each and an underline view that slides between them. onPageScrolled
 * moves the underline by rewriting its left margin, and onPageSelected records currentPage and
 * recolours the tabs. Tab taps switch pages through onClick. initViews must run before bindClicks,
 * because the tab views are looked up there.
 */
package com.valrato.cc.mvp.wish;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 许愿列表
 */
public class WishListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView wishListTab;
    private TextView newestTab;
    private ViewPager viewPager;
    private View tabLine;
    /**
     * Half the screen width in pixels, the distance the underline moves between the two tabs.
     */
    private int tabWidth;
    /**
     * The tab line's own LayoutParams, changed in place and applied again on every scroll
     * callback.
     */
    private LinearLayout.LayoutParams tabLayoutParams;
    /**
     * Selected page index, 0 until onPageSelected reports otherwise; onPageScrolled uses it to
     * work out which way a drag is going.
     */
    private int currentPage;

    /**
     * List order fixes the page indices used throughout: 0 is the top list, 1 the latest list.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);

        initViews();
        bindClicks();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_app_title)).setText("许 愿");

        wishListTab = (TextView) findViewById(R.id.tv_wish_list);
        newestTab = (TextView) findViewById(R.id.tv_wish_newest);
        viewPager = (ViewPager) findViewById(R.id.wish_pager);
        tabLine = findViewById(R.id.wish_tab_line);

        fragments.add(WishTopListFragment.getInstance());
        fragments.add(WishLatestListFragment.getInstance());
        WishPagerAdapter wishPagerAdapter = new WishPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(wishPagerAdapter);
        // A limit of 2 covers both pages, so neither fragment is taken down while the other is
        // shown and each keeps its rows and page counter.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        // Sets tabLayoutParams, which onPageScrolled needs before it can move the line.
        initTabWidth();
    }

    private void bindClicks() {
        wishListTab.setOnClickListener(this);
        newestTab.setOnClickListener(this);
    }

    private void initTabWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide screen gives tabWidth 540.
        tabWidth = dm.widthPixels / 2;
        measureTabLine();
    }

    private void measureTabLine() {
        // UNSPECIFIED specs let the tab report its natural size before any layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        wishListTab.measure(w, h);
        tabLayoutParams = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The line's width follows the measured width of newestTab on each scroll.
        tabLayoutParams.width = newestTab.getMeasuredWidth();
        // With tabWidth 540: on page 0, position 0 at offset 0.5 gives leftMargin 270; on page 1,
        // dragging back with position 0 at offset 0.25 gives -540*0.75+540 = 135; on page 1,
        // position 1 at offset 0 gives 540. Other combinations keep the old margin.
        if (currentPage == 0 && position == 0) {
            tabLayoutParams.leftMargin = (int) (tabWidth * positionOffset) + currentPage * tabWidth;
        } else if (currentPage == 1 && position == 0){
            tabLayoutParams.leftMargin = (int)(-tabWidth * (1 - positionOffset) + currentPage * tabWidth);
        } else if (currentPage == 1 && position == 1) {
            tabLayoutParams.leftMargin = (int)(tabWidth * positionOffset + currentPage * tabWidth);
        }
        tabLine.setLayoutParams(tabLayoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        // Stored for onPageScrolled to tell a forward drag from a backward one.
        currentPage = position;
        if (position == 0) {
            wishListTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            newestTab.setTextColor(Color.BLACK);
        } else if (position == 1) {
            newestTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            wishListTab.setTextColor(Color.BLACK);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Colours are set here too; onPageSelected sets the same colours whenever setCurrentItem
        // actually changes the page.
        switch (v.getId()) {
            case R.id.tv_wish_list:
                viewPager.setCurrentItem(0);
                wishListTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                newestTab.setTextColor(Color.BLACK);
                break;
            case R.id.tv_wish_newest:
                viewPager.setCurrentItem(1);
                newestTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                wishListTab.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Serves the prebuilt fragments by index, so the pager has exactly as many pages as the list
     * holds, two.
     */
    private class WishPagerAdapter extends FragmentPagerAdapter {

        private WishPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
