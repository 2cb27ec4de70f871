/*
 * Builds the tab row in code, one label per category, and keeps it in step with the pager both
 * ways: a tab tap moves the pager, and a page change recolours the tabs. The category passed
 * through open() picks the first page. An unknown or missing category falls back to the first tab.
 */
package com.valrato.cc.lesson.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.lesson.adapter.LessonCategoryPageAdapter;
import com.valrato.cc5.R;

import java.util.Arrays;

/**
 * The courses by category, one page per category with a tab row above; opens on the category
 * given to open().
 */
public class LessonCategoryActivity extends BaseActivity {

    /** Category keys the server knows, and their tab labels. */
    private static final String[] CATEGORIES = {"whole", "good", "constellation", "emotion", "training"};
    /**
     * Must keep the length and order of CATEGORIES, since tab i switches to page i.
     */
    private static final String[] LABELS = {"全部", "精品", "星座", "情感", "训练"};

    private ViewPager pager;
    private LinearLayout tabLayout;

    public static void open(Context context, String category) {
        Intent intent = new Intent(context, LessonCategoryActivity.class);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_category);
        pager = (ViewPager) findViewById(R.id.vp_category);
        tabLayout = (LinearLayout) findViewById(R.id.ll_category_tabs);
        findViewById(R.id.tv_category_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(LABELS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the row.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        pager.setAdapter(new LessonCategoryPageAdapter(getSupportFragmentManager(), CATEGORIES));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // indexOf gives -1 for a null or unknown extra, which is raised to 0; e.g. "emotion" gives
        // 3.
        int start = Math.max(0, Arrays.asList(CATEGORIES).indexOf(getIntent().getStringExtra("category")));
        pager.setCurrentItem(start);
        // Colours the starting tab directly. When the pager is already on that page, as with page
        // 0, no page-selected event arrives.
        selectTab(start);
    }

    private void selectTab(int position) {
        // Every child of the tab row is cast to TextView, so only tabs may be added to it.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#3dd1e0")
                    : Color.parseColor("#666666"));
        }
    }
}
