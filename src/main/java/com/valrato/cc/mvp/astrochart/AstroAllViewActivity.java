/*
 * Shows five chart pages for one stored item in a ViewPager and lets the user share a screenshot
 * of the current page. Pages can be switched by swiping or by tapping the top tag row. onCreate
 * binds views, attaches listeners and reads the item id and start page from the intent, and only
 * then builds the fragments, since they are created with that id. The index in position is shared
 * by the intent handling, tag clicks and the page-change callback. A new intent or a returned
 * activity result replaces item and posts it through EventBusHelper.
 */
package com.valrato.cc.mvp.astrochart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.fragment.AstroTagDetail2Fragment;
import com.valrato.cc.fragment.ConstellationFragment;
import com.valrato.cc.fragment.EightCharactersFragment2;
import com.valrato.cc.fragment.LifeNumberFragment;
import com.valrato.cc.fragment.ZiWeiFragment2;
import com.valrato.cc.model.Item3;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.tracking.PageTracker;
import com.valrato.cc.tracking.TrackerFactory;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.view.AstroTopTagView;
import com.valrato.cc.view.DocUtilBar;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看星座命盘等页面
 * 所有信息均在同一个界面查看
 */
public class AstroAllViewActivity extends BaseActivity {

    private static final String TAG = "AstroAllViewActivity";
    private ViewPager viewPager;
    private List<Fragment> fragments;
    /*顶部布局，点击切换功能页面*/
    private AstroTopTagView topTagView;
    /**
     * Bound by ButterKnife.bind in onCreate; null before that and set back to null on unbind.
     */
    @BindView(R.id.doc_util_bar)
    DocUtilBar docUtilBar;
    public Item3 item;
    public String itemId;
    /**
     * Current page index, 0 to 4 for the five fragments; set from the intent, from tag clicks and
     * from page swipes.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astro_all);
        // Must run before handleIntent, which calls docUtilBar, and handleIntent must run before
        // initFragments, which reads itemId and position.
        ButterKnife.bind(this);
        initViews();
        initListeners();
        handleIntent(getIntent());
        initFragments();

    }

    private void initViews() {
        topTagView = (AstroTopTagView) findViewById(R.id.av_astro);
        viewPager = (ViewPager) findViewById(R.id.vp_astro);
        // With five pages, a limit of 4 keeps every page alive whichever one is shown, so
        // switching pages does not tear a fragment down.
        viewPager.setOffscreenPageLimit(4);
    }

    private void handleIntent(Intent intent) {
        itemId = intent.getStringExtra("itemId");
        item = ItemDbHelper.getItemFromDbUtils(itemId);
        docUtilBar.setItem(item);
        docUtilBar.setSwitchParams("ChartActivity", true);
        // A missing extra gives page 0; the switch reports an open event only for indexes 0 to 4
        // and ignores any other value.
        position = intent.getIntExtra("position", 0);
        switch (position) {
            case 0:
                TrackerFactory.create(PageTracker.class).openFunctionPage("\u661f\u5ea7\u6807\u7b7e");
                break;
            case 1:
                TrackerFactory.create(PageTracker.class).openFunctionPage("\u516b\u5b57");
                break;
            case 2:
                TrackerFactory.create(PageTracker.class).openFunctionPage("\u7d2b\u5fae");
                break;
            case 3:
                TrackerFactory.create(PageTracker.class).openFunctionPage("\u7075\u6570");
                break;
            case 4:
                TrackerFactory.create(PageTracker.class).openFunctionPage("28\u5bbf");
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // The fragments keep the id they were created with; the new item is posted through
        // EventBusHelper, and the pager then moves to the requested page, animated by default.
        handleIntent(intent);
        EventBusHelper.eventBusPost(item);
        viewPager.setCurrentItem(position);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        // List order fixes the page index used by position and by the tracking switch; the first
        // page is built without itemId.
        fragments.add(AstroTagDetail2Fragment.getInstance(false));
        fragments.add(EightCharactersFragment2.getInstance(itemId, EightCharactersFragment2.simpleMode, false));
        fragments.add(ZiWeiFragment2.getInstance(itemId, ZiWeiFragment2.modeSimple, false));
        fragments.add(LifeNumberFragment.getInstance(itemId, false));
        fragments.add(ConstellationFragment.getInstance(itemId, false));

        /**
         * 设置适配器
         */
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager()));
        /**
         * 选中特定的界面
         */
        viewPager.setCurrentItem(position, false);
        // Set directly because setCurrentItem fires no page-selected callback when the page is
        // already current, as with index 0.
        topTagView.setPosition(position);
    }

    private void initListeners() {
        /**
         * 点击标题切换到对应界面
         */
        topTagView.setOnTagClickListener(position -> selectPage(position));
        /**
         * 点击分享当前界面
         */
        topTagView.setShareClick(view -> onShareClick(view));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps position in step with swipes so that later reads see the page actually
                // shown.
                AstroAllViewActivity.this.position = position;
                topTagView.setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void selectPage(int position) {
        this.position = position;
        viewPager.setCurrentItem(position, false);
    }

    private void onShareClick(View v) {
        VdsAgent.lambdaOnClick(v);
        shareCurrentPage();
    }

    private void shareCurrentPage() {
        Bitmap b;
        // Page 0 captures only the rl_astro_share area, while every other page captures the whole
        // pager; either capture is merged with two drawable images by BitmapUtil.mergeBitmap and
        // shared as an image.
        if (viewPager.getCurrentItem() == 0) {
            Bitmap bottom = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
            Bitmap top = BitmapUtil.getRootBitmap(this, R.id.rl_astro_share);
            Bitmap middle = BitmapFactory.decodeResource(getResources(), R.drawable.download);
            b = BitmapUtil.mergeBitmap(this, bottom, top, middle, true);
            new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(b).setInternetCallbackContent("6").commonShare();

        } else {
            Bitmap bottom = BitmapFactory.decodeResource(getResources(), R.drawable.xianshitiao);
            Bitmap top = BitmapUtil.getRootBitmap(this, R.id.vp_astro);
            Bitmap middle = BitmapFactory.decodeResource(getResources(), R.drawable.download);
            b = BitmapUtil.mergeBitmap(this, bottom, top, middle, true);
            new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(b).setInternetCallbackContent("6").commonShare();

            /**
             * 清除截图留下的绘制缓存
             */
            View mView = findViewById(R.id.vp_astro);
            // Done only in the pager branch, since page 0 captures a different view.
            if (mView != null && mView.getDrawingCache() != null) {
                mView.destroyDrawingCache();
            }
        }
        dismissDialog();
    }

    /**
     * Serves the prebuilt fragments by index; getCount follows the list size, so adding a fragment
     * in initFragments adds a page.
     */
    private class FragmentListAdapter extends FragmentPagerAdapter {

        private FragmentListAdapter(FragmentManager fm) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("requestCode:" + requestCode, "resultCode:" + resultCode);
        // Handles only request codes 1001, 2001 and 3001 together with result codes 3001 or 3002;
        // the updated item is read from a bundle extra named item, and a null item leaves the
        // current one in place.
        if ((requestCode == 1001 || requestCode == 3001 || requestCode == 2001) && (resultCode == 3002 || resultCode == 3001)) {
            Bundle bundle = data.getBundleExtra("item");
            Item3 newItem = (Item3) bundle.getSerializable("item");
            if (newItem != null) {
                item = newItem;
                itemId = item.itemId;
                docUtilBar.setItem(item);
                // Posted after docUtilBar is updated, the same way onNewIntent shares a reloaded
                // item.
                EventBusHelper.eventBusPost(item);
            }
        }
    }
}
