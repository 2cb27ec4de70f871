/*
 * Shows the user's star count above a two-page pager, earned stars first and the star shop second,
 * with a line under the tabs that slides as the pages scroll. Tab clicks and page selection both
 * swap the tab backgrounds and text colors. onPageScrolled moves the line using currentPage, which
 * onPageSelected keeps up to date. onResume fetches the account data, writes it through ApiClient,
 * and shows the stored star score. It jumps to the shop page when the intent carries a true
 * "pageNumber" extra.
 */
package com.valrato.cc.activity.valueadd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的小星星
 */
public class MyStarActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ImageView backButton;//返回按钮
    private ViewPager pager;//viewpager
    private TextView getStarText;//获得的星星
    private TextView shopStarText;//商店兑换星星

    /**
     * Half the screen width, since there are two tabs. On a 1080-pixel-wide screen it is 540.
     */
    private int tabWidth;// 每个tab的宽度
    /**
     * The line's layout params, fetched once in measureIndicator. onPageScrolled changes their
     * width and left margin and applies them again.
     */
    private LinearLayout.LayoutParams indicatorParams;
    private TextView shareText;
    private View tabLine;

    /**
     * List position is page index: 0 is the earned-stars fragment and 1 is the shop fragment. The
     * adapter reads this list directly.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private TextView starCountText;//星星数量
    /**
     * Updated only in onPageSelected, so during a drag it still holds the page the drag started
     * from.
     */
    private int currentPage;// 当前页数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_star);
        initViews();

        // Must follow initViews, because the listeners attach to the views looked up there.
        setListeners();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_app_title);
        title.setText("我的小星星");
        shareText = (TextView) findViewById(R.id.tv_app_share);
        shareText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) shareText, View.VISIBLE);
        shareText.setText("记录");

        backButton = (ImageView) findViewById(R.id.iv_app_left);

        starCountText = (TextView) findViewById(R.id.tv_star_count);
        getStarText = (TextView) findViewById(R.id.tv_get_star);
        shopStarText = (TextView) findViewById(R.id.tv_shop_star);
        pager = (ViewPager) findViewById(R.id.my_star_pager);
        tabLine = findViewById(R.id.star_tab_line);

        // The list is filled before setAdapter so the adapter sees both pages when it is attached.
        fragments.add(StarGetFragment.getInstance());
        fragments.add(StarShopFragment.getInstance());
        StarPagerAdapter adapter = new StarPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive while switching.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(this);

        initTabWidth();
    }

    private void setListeners() {
        getStarText.setOnClickListener(this);
        shopStarText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * Must run after tabLine is found, because measureIndicator reads its layout params.
     */
    private void initTabWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        tabWidth = displayMetrics.widthPixels / 2;// 得到每个tab的宽度
        measureIndicator();
    }

    /**
     * Measures the get-star tab with unconstrained specs so it has a measured size before layout,
     * and caches the line's layout params.
     */
    private void measureIndicator() {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        getStarText.measure(w, h);
        indicatorParams = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so while the extra is true the pager returns to the shop page
        // each time.
        if (getIntent()!=null&&getIntent().getBooleanExtra("pageNumber",false)){
            pager.setCurrentItem(1);
        }
        // The text shows the score that refereshAccountData has just written.
        ApiClient.getInstance().getAppAccount(AppUtils.getAppVersionCode(this), null, new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                Log.d("getAppAccount","success ----- "+jsonObject.toString());
                ApiClient.getInstance().refereshAccountData(jsonObject);
                starCountText.setText(String.valueOf(PrefsUtil.lvar("ac_xscore")));
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(MyStarActivity.this,error);
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(MyStarActivity.this, msg);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close_to_right);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The line takes the shop tab's measured width, which stays 0 until that tab has been
        // measured.
        indicatorParams.width = shopStarText.getMeasuredWidth();// 动态设置指引线的宽度等于Tab的宽度
        /**
         * 利用currentPage和positionOffset来控制指引线的动画
         */
        if (currentPage == 0 && position == 0) {// 0->1
            // Dragging from page 0: an offset of 0.5 with tabWidth 540 gives a margin of 270.
            indicatorParams.leftMargin = (int) (currentPage * tabWidth + positionOffset * tabWidth);
        } else if (currentPage == 1 && position == 0) { // 1->0
            // Dragging back from page 1: position is 0 and the offset falls from 1 toward 0. An
            // offset of 0.8 gives 540 + (0.8 - 1) * 540 = 432.
            indicatorParams
                    .leftMargin = (int) (currentPage * tabWidth + (positionOffset - 1) * tabWidth);
        } else if (currentPage == 1 && position == 1) { // 1->2
            // With two pages, position 1 only occurs at rest on the last page with offset 0, which
            // gives a margin of 540.
            indicatorParams
                    .leftMargin = (int) (currentPage * tabWidth + positionOffset * tabWidth);
        }
        // The mutated params must be set again for the new margin and width to be laid out.
        tabLine.setLayoutParams(indicatorParams);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (position == 0) {
            getStarText.setBackgroundResource(R.drawable.star_left_blue);
            getStarText.setTextColor(getResources().getColor(R.color.white));
            shopStarText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            shopStarText.setBackgroundResource(R.drawable.star_right_white);
        } else if (position == 1) {
            getStarText.setBackgroundResource(R.drawable.star_left_white);
            getStarText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            shopStarText.setTextColor(getResources().getColor(R.color.white));
            shopStarText.setBackgroundResource(R.drawable.star_right_blue);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_app_left://返回
                finish();
                break;

            case R.id.tv_app_share://记录
                ActivityUtil.startActivitySlideInRight(this, StarRecordActivity.class);
                break;
            case R.id.tv_get_star://获得的星星
                // The tabs are restyled immediately on click, and onPageSelected applies the same
                // styling when the page actually changes.
                pager.setCurrentItem(0);
                getStarText.setBackgroundResource(R.drawable.star_left_blue);
                getStarText.setTextColor(getResources().getColor(R.color.white));
                shopStarText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                shopStarText.setBackgroundResource(R.drawable.star_right_white);
                break;
            case R.id.tv_shop_star://商店兑换星星
                pager.setCurrentItem(1);
                getStarText.setBackgroundResource(R.drawable.star_left_white);
                getStarText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                shopStarText.setTextColor(getResources().getColor(R.color.white));
                shopStarText.setBackgroundResource(R.drawable.star_right_blue);
                break;
        }

    }

    private class StarPagerAdapter extends FragmentPagerAdapter {

        private StarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances from the list instead of creating new fragments.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();

        }
    }
}
