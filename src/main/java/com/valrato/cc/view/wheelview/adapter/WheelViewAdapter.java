package com.valrato.cc.view.wheelview.adapter;

/** The texts a {@link com.valrato.cc.view.wheelview.WheelView} shows. */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * The text at an index from 0 up to getItemsCount() - 1.
     */
    CharSequence getItemText(int index);
}
