package com.valrato.cc.mvp.wish;

import android.content.Context;

import com.valrato.cc.model.WishesListModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The newest wishes: author, text, time and the number of blessings.
 */
public class WishLatestAdapter extends RowAdapter<WishesListModel> {

    public WishLatestAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, WishesListModel item, int position) {
        // The same row as WishTopAdapter without the rank. For example, replyCount 5 shows "5个祝福".
        row.icon(item.getIcon()).set(item.getUsername(), item.getText(), item.getTime(), item.getReplyCount() + "个祝福");
    }
}
