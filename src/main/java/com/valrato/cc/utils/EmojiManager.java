package com.valrato.cc.utils;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.util.SmileUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: pages of 21 emoji (ee_1 … ee_76) in a ViewPager. A tap reports the emoji's
 * name and its SmileUtils field, whose value is the code to put into the text.
 */
public class EmojiManager {

    public interface OnEmojiClickListener {
        void onEmojiClick(String emoJsonName, Field emoJsonId);
    }

    /**
     * Must match SmileUtils' ee_N fields; a higher number would fail getField.
     */
    private static final int EMOJI_COUNT = 76;
    /**
     * 21 emoji in 7 columns make 3 rows per page. 76 emoji give 4 pages of 21, 21, 21 and 13.
     */
    private static final int PAGE_SIZE = 21;
    private static EmojiManager instance;
    private OnEmojiClickListener listener;

    /**
     * One shared instance, so a later setOnEmojiClickListener replaces the listener for every
     * panel.
     */
    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public void initEmojiViewPager(Activity activity, ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int start = 1; start <= EMOJI_COUNT; start += PAGE_SIZE) {
            // Each page keeps its own list, so position indexes within that page.
            final List<String> names = new ArrayList<>();
            for (int i = start; i < start + PAGE_SIZE && i <= EMOJI_COUNT; i++) {
                names.add("ee_" + i);
            }
            GridView grid = new GridView(activity);
            grid.setNumColumns(7);
            grid.setAdapter(new ExpressionGridAdapter(activity, 1, names));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = names.get(position);
                    try {
                        // getField finds only public fields, so the name must match a SmileUtils
                        // field exactly. The code is that field's static value.
                        Field field = SmileUtils.class.getField(name);
                        // The listener is read at click time, so one set after initEmojiViewPager
                        // still gets the clicks.
                        if (listener != null) {
                            listener.onEmojiClick(name, field);
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
            });
            pages.add(grid);
        }
        pager.setAdapter(new ExpressionPagerAdapter(pages));
    }
}
