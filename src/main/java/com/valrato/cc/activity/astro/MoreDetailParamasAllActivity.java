/*
 * Hosts two pages in a ViewPager: a MoreDetailParamasFragment built from the username, usersex,
 * no_click and json_data extras, and a ClassicalDetailFragment built from the classical extra.
 * Clicking a tab selects its page, onPageSelected records the page, and onPageScrolled slides a
 * tab underline by changing its left margin. The recorded page is saved under detail_paramas on
 * finish, back and the back key. The next onCreate opens page 1 if that value is 1 and page 0
 * otherwise.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.fragment.ClassicalDetailFragment;
import com.valrato.cc.fragment.MoreDetailParamasFragment;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class MoreDetailParamasAllActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TextView friendTabText;
    private LinearLayout dynamicTab;
    private LinearLayout groupTab;

    private ImageView tabIcon;
    private View tabLine;

    /**
     * Computed with integer division, so a 1080-pixel screen gives 1080 / 16 * 8 = 536; half of it
     * is the distance the underline moves per page.
     */
    private int tabWidth;
    /**
     * Left margin of the underline on page 0, set in layoutTabLine and used as the base of every
     * scroll position.
     */
    private int tabOffset = 0;
    /**
     * Index of the selected page; drives both the underline formulas and the saved preference.
     */
    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_detail_paramas);
        initViews();
        bindListeners();
        // Runs after bindListeners, because performClick selects a page only through the click
        // listener registered there.
        if (PrefsUtil.getInt("detail_paramas") == 1) {
            groupTab.performClick();
        } else {
            dynamicTab.performClick();
        }
    }


    private void initViews() {
        TextView contactsTv = (TextView) findViewById(R.id.id_contacts_tv);
        friendTabText = (TextView) findViewById(R.id.id_friend_tv);
        friendTabText.setText("详细参数");
        contactsTv.setText("古典占星");
        tabLine = findViewById(R.id.id_tab_line_iv);
        viewPager = (ViewPager) findViewById(R.id.test_pager);
        tabIcon = (ImageView) findViewById(R.id.iv_test_tab2);
        dynamicTab = (LinearLayout) findViewById(R.id.ll_tab_dynamic);
        groupTab = (LinearLayout) findViewById(R.id.ll_tab_group);
        setupFragments();
        computeTabWidth();
    }

    public void tabclose(View v) {
        RelativeLayout rl_doc_notice = (RelativeLayout) findViewById(R.id.rl_doc_notice);
        // GONE hides the notice panel and frees its layout space.
        rl_doc_notice.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rl_doc_notice, View.GONE);
    }

    private void setupFragments() {
        String userName = getIntent().getStringExtra("username");
        String userSex = getIntent().getStringExtra("usersex");
        boolean noClick = getIntent().getBooleanExtra("no_click", false);
        String json_data = getIntent().getStringExtra("json_data");
        String classicalData = getIntent().getStringExtra("classical");

        MoreDetailParamasFragment friendFragment = MoreDetailParamasFragment.getInstance(userName, userSex, json_data, noClick);
        ClassicalDetailFragment groupFragment = ClassicalDetailFragment.getInstance(classicalData);
        fragments.add(friendFragment);
        fragments.add(groupFragment);
        // The adapter reads the fragments list, which already holds both fragments at this point.
        TabPagerAdapter contactsAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(contactsAdapter);
        // A limit of 4 exceeds the two pages, so the ViewPager keeps both fragments instead of
        // releasing the one not shown.
        viewPager.setOffscreenPageLimit(4);
    }

    private void bindListeners() {
        viewPager.setOnPageChangeListener(this);
        dynamicTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
    }

    private void computeTabWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        tabWidth = screenWidth / 16 * 8;
        layoutTabLine();
    }

    private void layoutTabLine() {
        // UNSPECIFIED specs measure the tab text and icon at their natural size before layout has
        // happened.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        friendTabText.measure(w, h);
        tabIcon.measure(w, h);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLine
                .getLayoutParams();
        params.width = friendTabText.getMeasuredWidth() + tabIcon.getMeasuredWidth();
        // The underline is as wide as text plus icon and centred in half of tabWidth: with
        // tabWidth 536 and a combined width of 200, dis = 268 - 200 = 68 and the margin is 34.
        int dis = tabWidth / 2 - friendTabText.getMeasuredWidth() - tabIcon.getMeasuredWidth();
        int margin = dis / 2;
        tabOffset = margin;
        params.leftMargin = tabOffset;
        tabLine.setLayoutParams(params);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_tab_dynamic:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_tab_group:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLine
                .getLayoutParams();

        // Each page step adds tabWidth / 2. Dragging from page 0 with offset 0.5 gives 34 + 268 *
        // 0.5 = 168; dragging back from page 1 with position 0 and offset 0.5 gives 34 - 268 * 0.5
        // + 268 = 168, so the two branches meet.
        if (currentPage == 0 && position == 0) {//第一页的左边
            params.leftMargin = (int) (tabOffset + (tabWidth * 1.0 / 2.0)
                    * positionOffset + currentPage * (tabWidth / 2));
        } else if (currentPage == 1 && position == 0) {//第一页与第二页的中间
            params.leftMargin = (int) (tabOffset
                    + (tabWidth * 1.0 / 2.0) * -(1.0F - positionOffset) + currentPage
                    * (tabWidth / 2));
        } else if (currentPage == 1 && position == 1) {//第二页的左边
            params.leftMargin = (int) (tabOffset
                    + (tabWidth * 1.0 / 2.0) * positionOffset + currentPage
                    * (tabWidth / 2));
        } else if (currentPage == 2 && position == 1) {//第二页与第三页的中间
            params.leftMargin = (int) (tabOffset
                    + (tabWidth * 1.0 / 2.0) * -(1.0F - positionOffset) + currentPage
                    * (tabWidth / 2));
        }
        tabLine.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // finish, back and onBackPressed each store the page, so whichever path closes the screen
        // keeps the last tab.
        PrefsUtil.setInt("detail_paramas", currentPage);
        super.finish();
    }

    @Override
    public void back(View view) {
        PrefsUtil.setInt("detail_paramas", currentPage);
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        PrefsUtil.setInt("detail_paramas", currentPage);
        super.onBackPressed();
    }

    /**
     * Serves the shared fragments list by position, so page order matches the order in which
     * setupFragments adds them.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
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
