/*
 * Shows two pages of talent suggestions for a thread, a recommended list and a followed list, in a
 * ViewPager with a sliding underline under the tab titles. Thread and author details come from
 * intent extras and are passed unchanged to both fragment factories. onCreate binds views, builds
 * the pager, then sizes the underline from the screen width and the measured width of the first
 * tab title. onPageScrolled then moves the underline using currentPage, which onPageSelected keeps
 * up to date. Tab taps and the back area share one onClick that switches pages or finishes.
 */
package com.valrato.cc.activity.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.fragment.RecommendationFocusFragment;
import com.valrato.cc.fragment.RecommendationFragment;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class InvitedTalentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private TextView recommendTab;
    private View tabIndicator;
    /**
     * Two thirds of the screen width in pixels, taken as the combined width of the two tabs; half
     * of it is one tab's span.
     */
    private int tabWidth;
    /**
     * Last page reported by onPageSelected; it starts at 0, matching the pager's first page.
     */
    private int currentPage;
    /**
     * Filled once by setupPager and read by position in TalentPagerAdapter, so its order is the
     * page order: index 0 recommended, index 1 followed.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private LinearLayout recommendTabLayout;
    private LinearLayout focusTabLayout;
    private RelativeLayout backLayout;
    private String groupId;
    private String threadId;
    private String threadTitle;
    private String authorId;
    private String authorName;
    private String authorIcon;

    /**
     * Left margin that centres the underline in the first tab's half of tabWidth; set in
     * initTabIndicator and used as the base for every scroll position.
     */
    private int indicatorOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_talent);
        Bundle extras = getIntent().getExtras();
        // Without extras all six fields stay null and are passed as null to both fragments.
        if (extras != null) {
            groupId = extras.getString("gid");
            threadId = extras.getString("tid");
            threadTitle = extras.getString("threadTitle");
            authorId = extras.getString("authorId");
            authorName = extras.getString("authorName");
            authorIcon = extras.getString("authorIcon");
        }
        bindViews();
        // setupPager must run after bindViews, because it uses pager; initMetrics must also follow
        // bindViews, because initTabIndicator measures recommendTab.
        setupPager();
        initMetrics();
        bindListeners();
    }

    private void bindListeners() {
        pager.setOnPageChangeListener(this);
        backLayout.setOnClickListener(this);
        recommendTabLayout.setOnClickListener(this);
        focusTabLayout.setOnClickListener(this);
    }


    private void setupPager() {
        Fragment recommendationTabFragment = RecommendationFragment.newInstance(groupId, threadId, threadTitle, authorId, authorName, authorIcon);
        Fragment recommendationFocusTabFragment = RecommendationFocusFragment.newInstance(groupId, threadId, threadTitle, authorId, authorName, authorIcon);
        fragments.add(recommendationTabFragment);
        fragments.add(recommendationFocusTabFragment);
        TalentPagerAdapter adapter = new TalentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // A limit of 3 is more than the two pages, so both fragments stay attached once created.
        pager.setOffscreenPageLimit(3);
    }

    private void initMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The division runs first: a 1080-pixel-wide screen gives 1080 / 3 = 360, then times 2 =
        // 720, so each tab spans 360.
        tabWidth = metrics.widthPixels / 3 * 2;
        initTabIndicator();
    }

    private void bindViews() {
        backLayout = (RelativeLayout) findViewById(R.id.ll_app_back);
        recommendTab = (TextView) findViewById(R.id.id_talent_recommend);
        TextView focusTab = (TextView) findViewById(R.id.id_contacts_tv);
        recommendTab.getPaint().setFakeBoldText(true);
        focusTab.getPaint().setFakeBoldText(true);
        tabIndicator = findViewById(R.id.id_tab_line_view);
        pager = (ViewPager) findViewById(R.id.invite_pager);
        recommendTabLayout = (LinearLayout) findViewById(R.id.ll_tab_recommened);
        focusTabLayout = (LinearLayout) findViewById(R.id.ll_tab_focus);
    }

    private void initTabIndicator() {
        // Unspecified specs let the title report its natural text width before any layout pass has
        // run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        recommendTab.measure(w, h);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        layoutParams.width = recommendTab.getMeasuredWidth();
        // Example: tabWidth 720 and a 120-pixel title give (360 - 120) / 2 = 120, centring the
        // line under the first tab.
        indicatorOffset = (tabWidth / 2 - recommendTab.getMeasuredWidth()) / 2;
        layoutParams.leftMargin = indicatorOffset;
        tabIndicator.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        //指示线随页面滑动移动，每页移动 tabWidth 的一半
        if (currentPage == 0 && position == 0) {
            layoutParams.leftMargin = (int) (indicatorOffset + tabWidth * (1.0 / 2.0) * positionOffset + currentPage * (tabWidth / 2));
        }
        else if (currentPage == 1 && position == 0) {
            layoutParams.leftMargin = (int) (indicatorOffset + tabWidth * (-(1.0f - positionOffset) * (1.0 / 2.0)) + currentPage * (tabWidth / 2));
        }

        else if (currentPage == 1 && position == 1) {
            layoutParams.leftMargin = (int) (indicatorOffset + tabWidth * (1.0 / 2.0) * positionOffset + currentPage * (tabWidth / 2));
        }
        tabIndicator.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        // Read by onPageScrolled to choose which formula applies.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The two tab containers map to pages 0 and 1 in the order setupPager filled fragments.
        switch (v.getId()) {
            case R.id.ll_app_back:
                finish();
                break;
            case R.id.ll_tab_recommened:
                pager.setCurrentItem(0);
                break;
            case R.id.ll_tab_focus:
                pager.setCurrentItem(1);
                break;
        }

    }

    /**
     * FragmentPagerAdapter calls getItem only for a position with no attached fragment; here it
     * returns the instance already built in setupPager instead of creating a new one.
     */
    private class TalentPagerAdapter extends FragmentPagerAdapter {

        public TalentPagerAdapter(FragmentManager fm) {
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
