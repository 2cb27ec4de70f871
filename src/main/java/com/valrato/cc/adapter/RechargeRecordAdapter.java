package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.RechargeModle;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The wallet records: what, when and the amount with its sign.
 */
public class RechargeRecordAdapter extends RowAdapter<RechargeModle> {

    public RechargeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, RechargeModle item, int position) {
        // No second line. The amount is shown as given, so its sign comes from the data.
        row.set(item.getTitle(), null, item.getTime(), item.getMoney());
    }
}
