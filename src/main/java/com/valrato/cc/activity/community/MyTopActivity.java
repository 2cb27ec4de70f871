/*
 * Shows one of several personal history lists, chosen by the "type" intent extra, inside a
 * one-page ViewPager and sets the title to match. Three types build a PostHistoryFragment from the
 * type plus the optional "request_type" and "from" extras; the others create a fixed fragment
 * class. When a launched screen returns the expected request and result codes with a position, the
 * matching fragment is told to delete that entry.
 */
package com.valrato.cc.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.fragment.MyFavouriteFragment;
import com.valrato.cc.fragment.PostHistoryFragment;
import com.valrato.cc.fragment.ServicePostFragment;
import com.valrato.cc.mvp.responder.ResponderMyPostFragment;
import com.valrato.cc.mvp.responder.ResponderMyThreadFragment;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class MyTopActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyTopActivity";
    private ViewPager pager;
    /**
     * Holds at most one fragment, because only one branch of the else-if chain in setupTabs can
     * run; with an unknown or missing type it stays empty and the pager has no pages.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private String type;
    /**
     * Kept so onActivityResult can reach the list; set by the "post", "dynamic" and "dianzan"
     * branches.
     */
    private PostHistoryFragment historyFragment;
    /**
     * Set only by the "responderThread" branch, which is the case where onActivityResult uses it.
     */
    private ResponderMyPostFragment responderPostFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_post_list2);
        setupTabs();
    }

    private void setupTabs() {
        pager = (ViewPager) findViewById(R.id.test_pager);
        type = getIntent().getStringExtra("type");
        tvAppTitle = (TextView) findViewById(R.id.tv_app_title);
        // TextUtils.equals accepts null, so a missing extra falls through every branch instead of
        // throwing.
        if (TextUtils.equals(type, "favourite")) {
            MyFavouriteFragment myFavouriteFragment = new MyFavouriteFragment();
            fragments.add(myFavouriteFragment);
            tvAppTitle.setText("我的收藏");

        } else if (TextUtils.equals(type, "post")) {
            String requestType = getIntent().getStringExtra("request_type");
            String from = getIntent().getStringExtra("from");
            // The type string is passed on as is, so one fragment class serves the three branches
            // that call this factory.
            historyFragment = PostHistoryFragment.getInstance(type, requestType, from);
            fragments.add(historyFragment);
            tvAppTitle.setText("我的帖子");

        } else if (TextUtils.equals(type, "dynamic")) {
            String requestType = getIntent().getStringExtra("request_type");
            String from = getIntent().getStringExtra("from");
            historyFragment = PostHistoryFragment.getInstance(type, requestType, from);
            fragments.add(historyFragment);
            tvAppTitle.setText("我的回帖");
        } else if (TextUtils.equals(type, "responderThread")) {
            responderPostFragment = new ResponderMyPostFragment();
            fragments.add(responderPostFragment);
            tvAppTitle.setText("我的提问");
        } else if (TextUtils.equals(type, "service")) {
            ServicePostFragment servicePostFragment = new ServicePostFragment();
            fragments.add(servicePostFragment);
            tvAppTitle.setText("我的帖子");
        } else if (TextUtils.equals(type, "myThread")) {
            ResponderMyThreadFragment responderMyThreadFragment = new ResponderMyThreadFragment();
            fragments.add(responderMyThreadFragment);
            tvAppTitle.setText("我的抢答");
        } else if (TextUtils.equals(type, "dianzan")) {
            String requestType = getIntent().getStringExtra("request_type");
            String from = getIntent().getStringExtra("from");
            historyFragment = PostHistoryFragment.getInstance(type, requestType, from);
            fragments.add(historyFragment);
            tvAppTitle.setText("我的点赞");
        }


        MyTopPagerAdapter pagerAdapter = new MyTopPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The tab ids map to pager positions 0 and 1.
        switch (view.getId()) {
            case R.id.ll_tab_dynamic:
                pager.setCurrentItem(0);
                break;

            case R.id.ll_tab_group:
                pager.setCurrentItem(1);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: ----- " + requestCode + "----- resultCode ----- " + resultCode);
        // Acts only on this one request and result code pair, and only when data is present; a
        // missing "position" extra reads as -1 and is skipped.
        if (requestCode == 2022 && resultCode == 1002 && data != null) {
            int position = data.getIntExtra("position", -1);
            Log.d(TAG, "position: ----- " + position);
            if (position != -1) {
                // Only the "post" and "responderThread" types delete the returned position; every
                // other type leaves its list as it is.
                if (TextUtils.equals(type, "post")) {
                    historyFragment.delete(position);
                } else if (TextUtils.equals(type, "responderThread")) {
                    responderPostFragment.delete(position);
                }

            }

        }
        // The base call runs for every result, including those the checks above do not match.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pages come from fragments, so getCount returns 0 or 1 here.
     */
    private class MyTopPagerAdapter extends FragmentPagerAdapter {

        public MyTopPagerAdapter(FragmentManager fm) {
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
