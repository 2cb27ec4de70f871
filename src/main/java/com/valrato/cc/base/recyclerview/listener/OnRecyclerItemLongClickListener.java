package com.valrato.cc.base.recyclerview.listener;

import android.view.View;

/**
 * Called when an item is long pressed; the return value says whether the press was handled.
 */
public interface OnRecyclerItemLongClickListener {
    /**
     * 长按的回调函数
     *
     * @param view     View
     * @param position 索引
     */
    boolean onItemLongClick(View view, int position);
}
