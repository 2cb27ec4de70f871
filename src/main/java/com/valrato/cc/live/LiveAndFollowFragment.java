/*
 * Hosts a two-page tab pager, with a follow page at index 0 and a live list at index 1, under a
 * header whose right icon opens a dialog offering to open another app. initView must run before
 * initData, because initData attaches the click listener to the right icon found in initView.
 * initView builds the pages, links the tabs to the pager, grows the header when the arguments ask
 * for full screen, and registers with the event bus. Page 1 can then be chosen from the follow
 * page's image callback, a LiveTabEvent, setVpCurrentItem or a visibility change while
 * pendingLiveTab is set.
 */
package com.valrato.cc.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.model.LiveTabEvent;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveAndFollowFragment extends BaseFragment {
    /**
     * The list order fixes the page indexes, so it must stay aligned with tabTitles: follow at 0,
     * square at 1.
     */
    private List<Fragment> fragments = new ArrayList<>(); //Fragment数组
    private String[] tabTitles = {"关注", "广场"};//页卡标题集合
    private TabPagerAdapter pagerAdapter;   //tab适配器;
    private ImageView leftIcon; // 左边图标
    private ImageView rightIcon; // 右边图标
    private ViewPager viewPager;  // 分页滑动页面
    private TabLayout tabLayout;
    /**
     * Static, and read only when the view is built, so changing it later does not affect a header
     * that already exists.
     */
    public static boolean leftIconVisible;
    private MessageDialog dialog; //弹框
    private RelativeLayout header;
    /**
     * 为 true 时，可见性变化后切换到广场页
     */
    public boolean pendingLiveTab = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_follow, container, false);
    }

    @Override
    protected void initView(View inflate) {
        leftIcon = (ImageView) inflate.findViewById(R.id.iv_app_left_icon);
        rightIcon = (ImageView) inflate.findViewById(R.id.iv_app_right_icon);
        viewPager = (ViewPager) inflate.findViewById(R.id.vp_viewPager);
        header = (RelativeLayout) inflate.findViewById(R.id.rl_header);
        tabLayout = (TabLayout) inflate.findViewById(R.id.live_and_follow_tablayout);
        leftIcon.setVisibility(leftIconVisible ? View.VISIBLE : View.GONE);
        FollowFragment followFragment = new FollowFragment();
        // When the follow page reports an image click, the pager moves to the square page at index
        // 1.
        followFragment.setClickImageListener(() -> LiveAndFollowFragment.this.showSquarePage());
        LiveListFragment liveListFragment = new LiveListFragment();
        fragments.add(followFragment);
        fragments.add(liveListFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The tabs are built from the adapter's getPageTitle values, so setting the adapter must
        // come first.
        tabLayout.setupWithViewPager(viewPager);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Both keys are read only when arguments exist, and a missing isFullScreen key counts
            // as false.
            boolean full = arguments.getBoolean("isFullScreen");
            if (full) {
                setFullScreen(arguments.getInt("margin"));
            }
        }
        // Registering last means every view that onSystemEvent touches already exists when an
        // event arrives.
        EventBusHelper.register(this);

    }

    private void showSquarePage() {
        viewPager.setCurrentItem(1);
    }

    /**
     * 设置页卡选中的页面
     *
     * @param item
     */
    public void setVpCurrentItem(int item) {
        // The null check lets callers use this method before initView has found the pager.
        if (viewPager != null)
            viewPager.setCurrentItem(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pendingLiveTab) {
            viewPager.setCurrentItem(1);
        }
    }

    public void setFullScreen(int margin) {
        // The cast requires the header to sit directly inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        // The header height grows by the margin and the same margin becomes top padding, so the
        // content keeps its base height. For example, a base dimension of 100px and a margin of 50
        // give a 150px header with 50px of top padding.
        layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.x100) + margin;
        header.setLayoutParams(layoutParams);
        header.setPadding(0, margin, 0, 0);
    }

    @Override
    protected void initData() {
        rightIcon.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.iv_app_right_icon) {
            showGoDarenDialog();
        }
    }

    /**
     * 初始化弹框数据并显示弹框
     */
    private void showGoDarenDialog() {

        if (dialog == null) {
            // The dialog is built on the first click and then reused on later clicks.
            dialog = new MessageDialog(activity).setTitle(ResourceHelper.getString(R.string.go_to_cecedaren)).setMessage(ResourceHelper.getString(R.string.go_to_zhibo)).setPositiveButton("取消", v -> onDialogCancel(v)).setNegativeButton("前往", v -> onDialogGo(v)).setTitleVisible(true);

        }
        dialog.show();

    }

    private void onDialogCancel(View v) {
        VdsAgent.lambdaOnClick(v);
        dialog.dismiss();
    }

    private void onDialogGo(View v) {
        VdsAgent.lambdaOnClick(v);
        dialog.dismiss();
        // Closes the dialog before routing, so it is not left showing when the other app is
        // opened.
        PageRouter.startTargetApp(activity, "com.valrato.live", "/p_engine/apph5/daren/index.php", "下载测测达人");
    }


    /**
     * tab适配器
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<>();
        String[] titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Any position outside the array gets an empty title. For example, position 1 gives
            // 广场, and position 2 gives "".
            return titles != null && position <= (titles.length - 1) ? titles[position] : "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(LiveTabEvent data) {
        // Only "square" and "follow" change the page; any other tab value is ignored.
        switch (data.tab) {
            case "square":
                viewPager.setCurrentItem(1);
                break;
            case "follow":
                viewPager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }


}
