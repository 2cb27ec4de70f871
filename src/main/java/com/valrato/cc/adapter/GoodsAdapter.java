package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.GoodsItem;
import com.valrato.cc.wenwen.adapter.RowAdapter;

import java.util.Locale;

/**
 * The diamond goods: what each gives, its text and its price.
 */
public class GoodsAdapter extends RowAdapter<GoodsItem> {

    public GoodsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, GoodsItem item, int position) {
        // Pay is in hundredths, so 1990 shows "¥19.90". Locale.US keeps the dot as the decimal
        // mark.
        row.set(item.getInfo(), item.getDetail(), null, String.format(Locale.US, "¥%.2f", item.getPay() / 100.0));
    }
}
