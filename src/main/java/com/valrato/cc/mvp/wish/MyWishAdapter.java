package com.valrato.cc.mvp.wish;

import android.content.Context;

import com.valrato.cc.model.MyWishModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The user's own wishes: text, time and how many replies came.
 */
public class MyWishAdapter extends RowAdapter<MyWishModel> {

    public MyWishAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, MyWishModel item, int position) {
        // The second text is left empty. For example, replyCount 3 shows "3条回复".
        row.set(item.getText(), null, item.getTime(), item.getReplyCount() + "条回复");
    }
}
