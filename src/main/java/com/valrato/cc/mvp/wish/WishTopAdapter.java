/*
 * Puts a one-based rank before each author, so position 0 shows "1. ", and the order of the list
 * given to the adapter is the ranking.
 */
package com.valrato.cc.mvp.wish;

import android.content.Context;

import com.valrato.cc.model.WishesListModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The most-blessed wishes: rank, author, text and the number of blessings.
 */
public class WishTopAdapter extends RowAdapter<WishesListModel> {

    public WishTopAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, WishesListModel item, int position) {
        row.icon(item.getIcon()).set((position + 1) + ". " + item.getUsername(), item.getText(), item.getTime(),
                item.getReplyCount() + "个祝福");
    }
}
