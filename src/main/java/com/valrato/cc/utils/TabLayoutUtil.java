package com.valrato.cc.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Narrows a TabLayout's indicator to a fixed width (dp) under each tab. */
public class TabLayoutUtil {

    public static void setIndicatorWidth(final TabLayout tabLayout, final int widthDp) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // the tabs sit in the TabLayout's only child; the indicator spans a tab's view,
                // so margins around each tab view shrink it to the wanted width
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                int width = (int) (widthDp * tabLayout.getResources().getDisplayMetrics().density);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    int margin = Math.max((tab.getWidth() - width) / 2, 0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tab.setLayoutParams(params);
                }
                tabLayout.invalidate();
            }
        });
    }
}
