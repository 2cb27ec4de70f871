package com.valrato.cc.view.wheelview.adapter;

import android.content.Context;

/** Wheel items from an array; each item is shown by its toString(). */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    /**
     * A null array is kept as given and counts as no items.
     */
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes and null items give empty text instead of throwing.
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }
}
