package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.MyMoney;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The wallet bills: month, kind and state, date, and the amount paid out.
 */
public class MoneyListAdapter extends RowAdapter<MyMoney> {

    public MoneyListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, MyMoney item, int position) {
        // Shows "<year>年<month>月 <type>", then status, time and the amount paid.
        row.set(item.getYear() + "年" + item.getMonth() + "月 " + item.getType(), item.getStatus(), item.getTime(),
                item.getMoneyNow());
    }
}
