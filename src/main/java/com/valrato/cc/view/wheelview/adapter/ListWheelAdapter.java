/*
 * Serves a list of strings to the wheel: the count is the list's size, or 0 for a null list, and
 * an index outside the list or a null entry reads as an empty string.
 */
package com.valrato.cc.view.wheelview.adapter;

import android.content.Context;

import java.util.List;

/** Wheel items from a list of texts. */
public class ListWheelAdapter implements WheelViewAdapter {

    private final List<String> items;

    public ListWheelAdapter(Context context, List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || items.get(index) == null) {
            return "";
        }
        return items.get(index);
    }
}
