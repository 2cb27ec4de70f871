/*
 * Pager adapter that creates one LessonCategoryFragment per title, passing the title at that
 * position; the page count is the array length, or zero when the array is null.
 */
package com.valrato.cc.lesson.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrato.cc.lesson.view.fragment.LessonCategoryFragment;

public class LessonCategoryPageAdapter extends FragmentPagerAdapter {

    private String[] categoryTitles;

    public LessonCategoryPageAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.categoryTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {

        return LessonCategoryFragment.newInstance(categoryTitles[position]);
    }

    @Override
    public int getCount() {
        return categoryTitles == null ? 0 : categoryTitles.length;
    }
}
