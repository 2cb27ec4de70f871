package com.valrato.cc.base.recyclerview.listener;

import android.view.View;

/**
 * Called when an item in the list is tapped.
 */
public interface OnRecyclerItemClickListener {
    /**
     * 单击的回调函数
     *
     * @param view     itemView
     * @param position item索引位置
     */
    void onItemClick(View view, int position);
}
