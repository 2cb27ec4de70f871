/*
 * Hosts the community screen: a tab strip over a three-page ViewPager, each page a
 * NewCommunityListFragment built with a different type argument. Header buttons lead to
 * publishing, a wish screen and a pop-up menu of the user's own posts, replies and likes. initView
 * finds the views and builds the pop-up and the pager; initData then attaches click handling,
 * which onClick routes by view id. The fragment stays on the event bus from onCreate to onDestroy,
 * forwarding scroll-to-top, comment or like changes and new-post events to the list fragments
 * created in initPager.
 */
package com.valrato.cc.commuity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.community.MyTopActivity;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PopupHelper;
import com.valrato.cc.commuity.activity.NewCommunityPublishActivity;
import com.valrato.cc.commuity.adapter_item.CommunityFragmentAdapter;
import com.valrato.cc.commuity.bean.CommunityEvent;
import com.valrato.cc.commuity.bean.PublishSuccessEvent;
import com.valrato.cc.mvp.wish.VowActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.utils.TabLayoutUtil;
import com.valrato.cc5.R;
import com.valrato.cc.commuity.CommunityActions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewCommunityFragment extends BaseFragment {
    private View headerView;
    /**
     * Page order is selected, friend, chat. The newInstance arguments are "1" for
     * selectedFragment, "2" for chatFragment and "3" for friendFragment, so the argument does not
     * match the page position.
     */
    private com.valrato.cc.commuity.fragment.NewCommunityListFragment selectedFragment,  friendFragment, chatFragment;


    private List<Fragment> fragmentList;

    private ImageView addPostIcon;
    private ImageView rightIcon;
    private View rightView;
    private TextView leftIcon;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Titles in page order, so index 1 labels friendFragment's page and index 2 chatFragment's.
     */
    private String tabTitles[] = new String[]{"精选", "交友", "聊聊"};

    /**
     * Built once in initMorePopup and shown again on each tap of the right header view.
     */
    private PopupWindow morePopup;
    private RelativeLayout backgroundLayout;



    /**
     * Index of the page the user last selected. It is kept in step by the page-change listener in
     * initPager() and read by the publish button and by backTotop.
     */
    public int currentTab;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, across any rebuild of the view, so the subscriber
        // methods below can run whenever this fragment object exists.
        EventBusHelper.register(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    protected void initView(View rootView) {
        headerView = rootView.findViewById(R.id.linear_header);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_community_bg);

        rightView = rootView.findViewById(R.id.ll_right_view);

        addPostIcon = rootView.findViewById(R.id.iv_add_tiezi);
        rightIcon = rootView.findViewById(R.id.iv_app_right_icon);
        viewPager = rootView.findViewById(R.id.community_viewpager);
        leftIcon = rootView.findViewById(R.id.iv_app_left_icon);
        tabLayout = rootView.findViewById(R.id.community_tablayout);
        TabLayoutUtil.setIndicatorWidth(tabLayout, 50);
        // Both calls must follow the lookups above: initPager uses viewPager and tabLayout, and
        // backgroundLayout through setFullScreen.
        initMorePopup();
        initPager();

    }

    /**
     * Inflates the menu without a parent and wires its three rows. Each handler dismisses the
     * pop-up, then opens MyTopActivity with its own "type" extra; "request_type" and "from" are
     * the same in all three.
     */
    private void initMorePopup() {

//        popupWindow
        View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_community_group, null);
        TextView post = view.findViewById(R.id.tv_pop_del);
        TextView dynamic = view.findViewById(R.id.tv_pop_rep);
        TextView collect = view.findViewById(R.id.tv_pop_zan);
        morePopup = PopupHelper.getDefaultPopWindow(view);
        post.setOnClickListener(this::openMyPosts);
        dynamic.setOnClickListener(this::openMyReplies);
        collect.setOnClickListener(this::openMyLikes);

    }

    private void openMyPosts(View view) {
        // Analytics SDK hook that records the click before it is handled.
        VdsAgent.lambdaOnClick(view);
        morePopup.dismiss();

        Intent intent = new Intent(activity, MyTopActivity.class);
        intent.putExtra("type", "post");
        intent.putExtra("request_type", "2");
        // The "from" extra names NewCommunityListFragment, not this class.
        intent.putExtra("from", NewCommunityListFragment.class.getSimpleName());
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    private void openMyReplies(View view) {
        VdsAgent.lambdaOnClick(view);
        morePopup.dismiss();
        Intent intent = new Intent(activity, MyTopActivity.class);
        intent.putExtra("type", "dynamic");
        intent.putExtra("request_type", "2");
        intent.putExtra("from", NewCommunityListFragment.class.getSimpleName());
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }

    private void openMyLikes(View view) {
        VdsAgent.lambdaOnClick(view);
        morePopup.dismiss();
        Intent intent = new Intent(activity, MyTopActivity.class);
        intent.putExtra("type", "dianzan");
        intent.putExtra("request_type", "2");
        intent.putExtra("from", NewCommunityListFragment.class.getSimpleName());
        ActivityUtil.startActivitySlideInRight(activity, intent);
    }


    @Override
    protected void initData() {
        // The fragment itself is the listener for every header view, and onClick tells them apart
        // by id.
        leftIcon.setOnClickListener(this);
        rightView.setOnClickListener(this);
        addPostIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
    }

    private void initPager() {

        // With three pages and a limit of 2, no page is ever more than two away, so all three stay
        // alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        fragmentList = new ArrayList<>();
        selectedFragment = NewCommunityListFragment.newInstance("1");
        chatFragment = NewCommunityListFragment.newInstance("2");
        friendFragment = NewCommunityListFragment.newInstance("3");

        fragmentList.add(selectedFragment);
        fragmentList.add(friendFragment);
        fragmentList.add(chatFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new CommunityFragmentAdapter(getChildFragmentManager(), fragmentList, tabTitles));
        tabLayout.setupWithViewPager(viewPager);
        // Only when the arguments carry "isFullScreen" as true is top padding applied. "margin"
        // defaults to 0 when absent, and with no arguments the layout keeps its own padding.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean("isFullScreen")) {
                int margin = bundle.getInt("margin");
                setFullScreen(margin);
            }
        }
        // Added before setCurrentItem(1) so the opening move to page 1 is reported here and
        // currentTab starts at 1 rather than its default of 0.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTab = position;
            }
        });
        // Opens on friendFragment's page rather than the first tab.
        viewPager.setCurrentItem(1);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.iv_add_tiezi:
                // The "have_add_doc" preference decides between opening the publish screen and
                // CommunityActions.goToAddDoc.
                if (PrefsUtil.getBoolean("have_add_doc")) {
                    Intent intent = new Intent(activity, NewCommunityPublishActivity.class);
                    // Sends the page position 0 to 2, not the list type. For example, on the
                    // friend page this sends 1, though friendFragment was created with "3".
                    intent.putExtra("currentIndex", currentTab);
                    ActivityUtil.startActivityBottmoToTop(activity, intent);
                } else {
                    CommunityActions.goToAddDoc(activity);
                }

                break;
            case R.id.ll_right_view:
                // The horizontal offset is 3dp run through DensityUtil.dip2px; the vertical offset
                // comes from the host activity's getLocation for the icon.
                int offsetX = DensityUtil.dip2px(activity, 3.0F);
                int offsetY = activity.getLocation(rightIcon);
                morePopup.showAtLocation(rightIcon, Gravity.RIGHT | Gravity.TOP, offsetX, offsetY);
                // Reports the same anchor, gravity and offsets to the analytics SDK after the
                // pop-up is shown.
                VdsAgent.showAtLocation(morePopup, rightIcon, Gravity.RIGHT | Gravity.TOP, offsetX, offsetY);
                break;

            case R.id.iv_app_left_icon:
                ActivityUtil.startActivitySlideInRight(activity, VowActivity.class);
                // The "group_wish" flag is set to true each time the wish screen is opened from
                // here.
                PrefsUtil.setBoolean("group_wish", true);
                break;

        }
    }

    /**
     * Sets only the top padding; left, right and bottom padding are overwritten with 0.
     */
    public void setFullScreen(int margin) {
        backgroundLayout.setPadding(0, margin, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backTotop(String msg) {
        // Receives every String posted on the bus and acts only on "back_to_top"; any other string
        // is ignored.
        if (TextUtils.equals(msg, "back_to_top")) {
            // the cases follow the page order set up in initPager()
            switch (currentTab) {
                case 0:
                    selectedFragment.backToTop();
                    break;
                case 1:
                    friendFragment.backToTop();
                    break;
                case 2:
                    chatFragment.backToTop();
                    break;
            }
        }
    }

    /**
     * Before initView the request is dropped, not stored, so a tab chosen too early has no effect.
     */
    public void setTab(int tab) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tab);
        }
    }

    /**
     * Forwarded to all three lists, including the ones not shown, so each page reflects the change
     * when the user switches to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentsOrLikeChanged(CommunityEvent communityEvent) {

        selectedFragment.onCommentsOrLikeChanged(communityEvent);
        chatFragment.onCommentsOrLikeChanged(communityEvent);
        friendFragment.onCommentsOrLikeChanged(communityEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishSuccess(PublishSuccessEvent publishSuccessEvent) {

        // Every list is told about the new post regardless of which tab the publish screen was
        // opened from.
        selectedFragment.onPublishSuccess();
        chatFragment.onPublishSuccess();
        friendFragment.onPublishSuccess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this no bus events reach the fragment.
        EventBusHelper.unregister(this);
    }

}
