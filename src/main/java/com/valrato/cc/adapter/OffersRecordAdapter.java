/*
 * Binds each withdrawal record to a RowAdapter row with a fixed withdraw-to-WeChat title, no
 * second line, the record's time and the amount after a yen sign.
 */
package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.OffersRecord;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The withdrawals to WeChat: when and how much.
 */
public class OffersRecordAdapter extends RowAdapter<OffersRecord> {

    public OffersRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, OffersRecord item, int position) {
        // The amount is shown exactly as given, with no formatting; an amount of 12.5 shows as
        // ¥12.5.
        row.set("提现到微信", null, item.getTime(), "¥" + item.getAmount());
    }
}
