package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.RechargeModle;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The star records: what the stars were got or spent for, when, and how many.
 */
public class StarRecordAdapter extends RowAdapter<RechargeModle> {

    public StarRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, RechargeModle item, int position) {
        // The amount is a star count, shown as given with "颗" appended.
        row.set(item.getTitle(), null, item.getTime(), item.getMoney() + "颗");
    }
}
