/*
 * Supplies a pager with pages taken in order from a caller-given fragment list, and tab titles
 * from a parallel array. The page count comes from the list alone, and both the list and the array
 * are held by reference.
 */
package com.valrato.cc.commuity.adapter_item;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 描述​：社区页面 功能主页的fragmentAdapter
 */

public class CommunityFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public CommunityFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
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

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be null or shorter than the fragment list. With 3 fragments and 2 titles,
        // position 2 gets "" instead of an index error.
        if (titles != null && position <= titles.length - 1) {
            return titles[position];
        }
        return "";
    }

}
