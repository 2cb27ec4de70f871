package com.valrato.cc.mvp.wish;

import android.content.Context;

import com.valrato.cc.model.WishReplyModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The voice replies to a wish: sender and whether it was listened to.
 */
public class WishReplyAdapter extends RowAdapter<WishReplyModel> {

    public WishReplyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, WishReplyModel item, int position) {
        // Only is_read == 1 shows "已听"; any other value, 0 included, shows "未听".
        row.icon(item.getIcon()).set(item.getUsername(), null, null, item.getIs_read() == 1 ? "已听" : "未听");
    }
}
