/*
 * Hosts a two-page composer for a responder post, a normal page and a star page, each a
 * PostingPublishFragment built from the same intent extras. Tab taps and swipes both keep
 * selectedTab in step with the ViewPager, and the top-right button sends EventBusHelper.publishArg
 * to the fragment of the selected tab. onPageScrolled slides the tab underline by rewriting the
 * leftMargin of its cached layout params. finish is redirected to a dialog on the first fragment,
 * and superfinish is the call that really closes the screen.
 */
package com.valrato.cc.mvp.responder;

import android.graphics.Color;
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
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class ResponderPostingActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private RelativeLayout rightLayout;
    private ViewPager viewPager;
    private TextView normalText;
    private TextView qualityText;
    private View tabLine;
    private int pageWidth;
    private int tabOffset;
    /**
     * This is the last page reported by onPageSelected; onPageScrolled uses it to tell which way
     * the underline is moving.
     */
    private int currentPage;
    /**
     * 0 for the normal page and 1 for the star page; it picks which fragment publish is called on.
     */
    private int selectedTab = 0;
    private TextView goodText;
    private String qualityNotice;
    private final String noticeKey = "isShowQualityNotice";
    /**
     * Fetched once in measureTabLine and reused; each scroll changes its leftMargin and sets it
     * back on tabLine.
     */
    private RelativeLayout.LayoutParams tabLayoutParams;
    private LinearLayout normalLayout;
    private RelativeLayout qualityLayout;
    /**
     * Read by PostingPagerAdapter, so both fragments must be added before setAdapter asks for the
     * count.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private PostingPublishFragment normalFragment;
    private PostingPublishFragment qualityFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragments restored after a recreation would lack the extras that getInstance gives them,
        // so none are restored: the screen is built again from its intent.
        super.onCreate(null);

        setContentView(R.layout.activity_responder_posting2);

        initViews();

        bindListeners();
    }

    private void initViews() {

        viewPager = (ViewPager) findViewById(R.id.posting_pager);
        rightLayout = (RelativeLayout) findViewById(R.id.rl_posting2_right);
        qualityText = (TextView) findViewById(R.id.tv_quality);
        normalText = (TextView) findViewById(R.id.tv_normal);
        tabLine = findViewById(R.id.id_tab_line_iv);
        normalLayout = (LinearLayout) findViewById(R.id.ll_normal);
        qualityLayout = (RelativeLayout) findViewById(R.id.rl_quality);
        goodText = (TextView) findViewById(R.id.tv_good);


        // The normal page gets 0 and an empty string as its first two arguments; the star page
        // below gets 1 and "star", and all other arguments are the same intent extras.
        normalFragment = PostingPublishFragment.getInstance(0, "",
                getIntent().getStringExtra("title"), getIntent().getStringExtra("groupId"), getIntent().getStringExtra("from"),
                getIntent().getBooleanExtra("isFromChart", false), getIntent().getStringExtra("text"), getIntent().getStringExtra("dataUrl"), getIntent().getStringExtra("diceDataString"), getIntent().getStringExtra("tarotText"));
        qualityFragment = PostingPublishFragment.getInstance(1, "star",
                getIntent().getStringExtra("title"), getIntent().getStringExtra("groupId"), getIntent().getStringExtra("from"),
                getIntent().getBooleanExtra("isFromChart", false), getIntent().getStringExtra("text"), getIntent().getStringExtra("dataUrl"), getIntent().getStringExtra("diceDataString"), getIntent().getStringExtra("tarotText"));

        final PostingPagerAdapter pagerAdapter = new PostingPagerAdapter(getSupportFragmentManager());
        fragments.add(normalFragment);
        fragments.add(qualityFragment);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages created, so publish can reach either fragment after
        // switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        initTabWidth();
        viewPager.setCurrentItem(0);

        qualityNotice = PrefsUtil.var(noticeKey);
        goodText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) goodText, View.VISIBLE);

    }

    private void bindListeners() {
        rightLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        qualityLayout.setOnClickListener(this);
    }

    /**
     * 初始化分页导航宽度
     */
    private void initTabWidth() {
        // 获取屏幕分辨率
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Six fourteenths of the screen width, which the tab code splits in half per tab. For
        // example, 1080 pixels gives 6480 / 14 = 462 by integer division, so each tab gets 231.
        pageWidth = dm.widthPixels * 6 / 14;

        measureTabLine();
    }

    private void measureTabLine() {
        // UNSPECIFIED lets normalText report its natural size regardless of its parent.
        final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        normalText.measure(w, h);
        tabLayoutParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_posting2_right:
                if (selectedTab == 0) {
                    normalFragment.publish(EventBusHelper.publishArg);
                } else {
                    qualityFragment.publish(EventBusHelper.publishArg);
                }
                break;
            case R.id.ll_normal:
                selectedTab = 0;
                viewPager.setCurrentItem(0);
                break;
            case R.id.rl_quality:
                selectedTab = 1;
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Centres the underline inside one tab's half. For example, with pageWidth 462 and a 60
        // pixel line, (231 - 60) / 2 = 85.
        tabOffset = (pageWidth / 2 - tabLine.getMeasuredWidth()) / 2;
        // When swiping from page 0 toward page 1, the margin grows from tabOffset in proportion to
        // positionOffset.
        if (currentPage == 0 && position == 0) {
            tabLayoutParams.leftMargin = (int) (positionOffset
                    * (pageWidth - tabOffset * 2 - qualityText.getMeasuredWidth()) + tabOffset + currentPage * (pageWidth / 2))
                    + getResources().getDimensionPixelOffset(R.dimen.x2);

        } else if (currentPage == 1 && position == 0) {
            // When dragging back from page 1 toward page 0, position is 0, and the factor -(1 -
            // positionOffset) pulls the margin left from page 1's resting point.
            tabLayoutParams.leftMargin = (int) ((-(1 - positionOffset))
                    * (pageWidth - tabOffset * 2 - qualityText.getMeasuredWidth()) + tabOffset + currentPage * (pageWidth / 2))
                    + getResources().getDimensionPixelOffset(R.dimen.x2);

        } else if (currentPage == 1 && position == 1) {
            // At rest on page 1, positionOffset is 0, so the margin is tabOffset + pageWidth / 2
            // plus x2; for example, 85 + 231 plus x2.
            tabLayoutParams.leftMargin = (int) (positionOffset
                    * (pageWidth - tabOffset * 2 - qualityText.getMeasuredWidth()) + tabOffset + currentPage * (pageWidth / 2))
                    + getResources().getDimensionPixelOffset(R.dimen.x2);
        }

        tabLine.setLayoutParams(tabLayoutParams);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes land here as well as tab taps, so selectedTab follows either way of changing
        // page.
        currentPage = position;
        if (position == 0) {
            selectedTab = 0;
            normalText.setTextColor(ResourceHelper.getColor(R.color.blue1_new_cece));
            qualityText.setTextColor(Color.parseColor("#7f808c"));
        } else if (position == 1) {
            selectedTab = 1;
            qualityText.setTextColor(ResourceHelper.getColor(R.color.blue1_new_cece));
            normalText.setTextColor(Color.parseColor("#7f808c"));
            PrefsUtil.setvar(noticeKey, "false");
        }
    }

    @Override
    public void finish() {
        // Calling finish never closes the screen here; it only asks the first fragment to show its
        // dialog with argument 2, and superfinish below is what ends the activity.
        if (fragments != null && fragments.get(0) != null) {
            ((PostingPublishFragment) fragments.get(0)).showMyDialog(2);
        }
    }

    public void superfinish() {
        super.finish();
    }

    private class PostingPagerAdapter extends FragmentPagerAdapter {

        private PostingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from fragments, so page 0 is normalFragment and page 1 is
            // qualityFragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
