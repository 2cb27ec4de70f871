/*
 * Hosts two lesson lists, "hot" and "latest", as LessonListFragment pages in a ViewPager, with two
 * text tabs above it. Tab clicks and page swipes both restyle the tabs: the selected tab gets a
 * drawable background and white text, and the other gets a transparent background and blue text.
 * An add icon opens LessonBoughtActivity. A record icon opens RoomCreateLessonActivity and is
 * shown only when the server's canRecord reply has record_course equal to 1.
 */
package com.valrato.cc.mvp.lesson;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.live.RoomCreateLessonActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LessonListActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private TextView hotTab;
    private TextView latestTab;
    private View addButton;
    /**
     * Page order is fixed: index 0 is hot and 1 is latest, and both onPageSelected and onClick
     * rely on it. The adapter reads this list directly, so the fragments are added before
     * setAdapter.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private ImageView recordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_list);
        initViews();
        bindListeners();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.test_pager);
        hotTab = (TextView) findViewById(R.id.tv_lesson_hot);
        latestTab = (TextView) findViewById(R.id.tv_lesson_last);
        addButton = findViewById(R.id.iv_app_add);
        recordButton = (ImageView) findViewById(R.id.iv_record_course);

        fragments.add(LessonListFragment.getInstance("hot", ""));
        fragments.add(LessonListFragment.getInstance("latest", ""));

        LessonPagerAdapter adapter = new LessonPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With a limit of 2, the page that is not shown stays alive with its loaded list, so
        // switching tabs does not rebuild it.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, so the styling covers just these two cases.
                if (position == 0) {
                    hotTab.setBackgroundResource(R.drawable.add_doc_select_1);
                    latestTab.setBackgroundColor(Color.TRANSPARENT);
                    hotTab.setTextColor(Color.WHITE);
                    latestTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                } else if (position == 1) {
                    latestTab.setBackgroundResource(R.drawable.add_doc_select_2);
                    hotTab.setBackgroundColor(Color.TRANSPARENT);
                    latestTab.setTextColor(Color.WHITE);
                    hotTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                }
            }
        });

        checkRecordPermission();
    }

    private void checkRecordPermission() {
        ApiClient.getInstance().canRecord(new ApiCallback() {
            @Override
            public void success(JSONObject data) {
                Log.d("canRecord", "success ----- " + data.toString());
                // optInt returns 0 when record_course is missing or not a number, so such a reply
                // hides the record button.
                if (data.optInt("record_course", 0) == 1) {
                    recordButton.setVisibility(View.VISIBLE);
                } else {
                    recordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String msg) {
                // A failed call hides the button; the check callback leaves its visibility as it
                // was.
                recordButton.setVisibility(View.GONE);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    private void bindListeners() {
        hotTab.setOnClickListener(this);
        latestTab.setOnClickListener(this);
        addButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // 热门
            case R.id.tv_lesson_hot:
                // This styling matches onPageSelected; it is repeated because setCurrentItem on
                // the page already shown does not fire onPageSelected.
                pager.setCurrentItem(0);
                hotTab.setBackgroundResource(R.drawable.add_doc_select_1);
                latestTab.setBackgroundColor(Color.TRANSPARENT);
                hotTab.setTextColor(Color.WHITE);
                latestTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                break;

            // 最新
            case R.id.tv_lesson_last:
                pager.setCurrentItem(1);
                latestTab.setBackgroundResource(R.drawable.add_doc_select_2);
                hotTab.setBackgroundColor(Color.TRANSPARENT);
                latestTab.setTextColor(Color.WHITE);
                hotTab.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                break;

            // 已购课程
            case R.id.iv_app_add:
                ActivityUtil.startActivitySlideInRight(this, new Intent(this, LessonBoughtActivity.class));
                break;

            // 录制课程
            case R.id.iv_record_course:
                ActivityUtil.startActivityBottmoToTop(this, RoomCreateLessonActivity.class);
                break;

            default:
                break;
        }

    }

    /**
     * getItem is called only when the FragmentManager has no fragment for a position yet; the
     * count and order come from fragments.
     */
    private class LessonPagerAdapter extends FragmentPagerAdapter {

        private LessonPagerAdapter(FragmentManager fm) {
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
