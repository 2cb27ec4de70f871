/*
 * Lets the user pick a document for one pairing slot from three pages: a weixin list, a local list
 * and a star list. Each page's fragment is built with the type extra from the launching intent,
 * which the home screen sets to score1 or score2. Tab clicks and swipes both select pages, and the
 * chosen page is saved under the scoreType preference so the next visit opens on it. An underline
 * view follows the pager, sized and offset from the measured tab content and a computed tab width.
 * The share text opens AddDocActivity, and a 3001 result for request 1001 shows a success dialog
 * for the new document.
 */
package com.valrato.cc.mvp.chartscore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreRelationListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView friendText, shareText;
    private View tabLine;
    private ImageView tab2Icon;
    private ViewPager pager;
    private LinearLayout dynamicTab, groupTab, askTab;
    /**
     * currentPage is the last page reported by onPageSelected, and tabWidth is the screen-based
     * width the three tabs share. tabOffset is the underline's left margin on page 0.
     */
    private int currentPage, tabWidth;
    private int tabOffset = 0;
    /**
     * The page order (0 weixin, 1 local, 2 star) must match the tab clicks and the scoreType
     * values in onClick and onPageSelected.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_relation_list);
        initViews();
        bindListeners();
    }

    private void initViews() {
        friendText = (TextView) findViewById(R.id.id_friend_tv);
        tabLine = findViewById(R.id.id_tab_line_iv);
        pager = (ViewPager) findViewById(R.id.test_pager);
        tab2Icon = (ImageView) findViewById(R.id.iv_test_tab2);
        dynamicTab = (LinearLayout) findViewById(R.id.ll_tab_dynamic);
        groupTab = (LinearLayout) findViewById(R.id.ll_tab_group);
        askTab = (LinearLayout) findViewById(R.id.ll_tab_ask);
        shareText = (TextView) findViewById(R.id.tv_app_share);
        setupPager();
        computeTabWidth();
    }

    private void setupPager() {
        ScoreRelationLocalFragment socreWeixin = ScoreRelationLocalFragment.getInstance(getIntent().getStringExtra("type"), "weixin");
        ScoreRelationLocalFragment socreLocal = ScoreRelationLocalFragment.getInstance(getIntent().getStringExtra("type"), "local");
        ScoreRelationStarFragment socreStar = ScoreRelationStarFragment.getInstance(getIntent().getStringExtra("type"));

        fragments.add(socreWeixin);
        fragments.add(socreLocal);
        fragments.add(socreStar);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every fragment alive while another page is showing.
        pager.setOffscreenPageLimit(3);
    }

    private void bindListeners() {
        pager.addOnPageChangeListener(this);
        dynamicTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        askTab.setOnClickListener(this);
        shareText.setOnClickListener(this);

        // Restores the saved page by clicking its tab, which also rewrites scoreType. A missing or
        // unknown value falls back to the weixin tab.
        if (TextUtils.equals("local", PrefsUtil.var("scoreType")))
            groupTab.performClick();
        else if (TextUtils.equals("star", PrefsUtil.var("scoreType")))
            askTab.performClick();
        else
            dynamicTab.performClick();

    }

    private void computeTabWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The division happens before the multiplication, so it truncates. A 1080-pixel screen
        // gives 1080 / 16 = 67, times 8 = 536, about half the width.
        tabWidth = outMetrics.widthPixels / 16 * 8;
        layoutTabLine();
    }

    private void layoutTabLine() {
        // UNSPECIFIED specs give the content's natural size, since the views have not been laid
        // out yet during onCreate.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        friendText.measure(widthSpec, heightSpec);
        tab2Icon.measure(widthSpec, heightSpec);

        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
        lineParams.width = friendText.getMeasuredWidth() + tab2Icon.getMeasuredWidth();
        // Centers the underline in the first third of tabWidth. With tabWidth 536 a third is 178,
        // so text 100 wide and an icon 20 wide give (178 - 120) / 2 = 29.
        tabOffset = (tabWidth / 3 - friendText.getMeasuredWidth() - tab2Icon.getMeasuredWidth()) / 2;
        lineParams.leftMargin = tabOffset;
        tabLine.setLayoutParams(lineParams);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_tab_dynamic:
                pager.setCurrentItem(0);
                PrefsUtil.setvar("scoreType", "weixin");
                break;
            case R.id.ll_tab_group:
                pager.setCurrentItem(1);
                PrefsUtil.setvar("scoreType", "local");
                break;
            case R.id.ll_tab_ask:
                pager.setCurrentItem(2);
                PrefsUtil.setvar("scoreType", "star");
                break;
            case R.id.tv_app_share:
                Intent intent = new Intent(this, AddDocActivity.class);
                // onActivityResult handles this request code, 1001.
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();

        // Each case adds the drag fraction to the current page's base position, in thirds of
        // tabWidth. Dragging back from page 1, position is 0 and positionOffset falls from 1
        // toward 0, so (positionOffset - 1) moves the line from page 1 toward page 0. With offset
        // 29, a third of 178 and positionOffset 0.5, the margin is 29 + 178 - 89.33, truncated to
        // 117.
        if (currentPage == 0 && position == 0)
            lineParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 3) + positionOffset * (tabWidth * 1.0 / 3));
        else if (currentPage == 1 && position == 0)
            lineParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 3) + (positionOffset - 1) * (tabWidth * 1.0 / 3));
        else if (currentPage == 1 && position == 1)
            lineParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 3) + positionOffset * (tabWidth * 1.0 / 3));
        else if (currentPage == 2 && position == 1)
            lineParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 3) + (positionOffset - 1) * (tabWidth * 1.0 / 3));
        else if (currentPage == 2 && position == 2)
            lineParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 3) + positionOffset * (tabWidth * 1.0 / 3));
        else if (currentPage == 3 && position == 2)
            lineParams.leftMargin = (int) (tabOffset + currentPage * (tabWidth / 3) + (positionOffset - 1) * (tabWidth * 1.0 / 3));

        // Any combination not listed keeps the current margin.
        tabLine.setLayoutParams(lineParams);
    }

    @Override
    public void onPageSelected(int position) {
        // Also saves the page here, so swipes are remembered just as tab clicks are.
        currentPage = position;

        if (currentPage == 0)
            PrefsUtil.setvar("scoreType", "weixin");
        else if (currentPage == 1)
            PrefsUtil.setvar("scoreType", "local");
        else if (currentPage == 2)
            PrefsUtil.setvar("scoreType", "star");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in setupPager, so the adapter never creates new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("requestCode:" + requestCode + "    resultCode:" + resultCode);
        // Only a 3001 result for the 1001 request is handled. Other codes are ignored, and an
        // empty itemId shows nothing.
        if (requestCode == 1001 && resultCode == 3001) {
            String itemId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                // The new document is loaded from the local database by itemId before the dialog
                // shows it.
                Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
                DialogHelper.showAddDocSuccessDialog(currentActivity, item);
            }
        }
    }
}
