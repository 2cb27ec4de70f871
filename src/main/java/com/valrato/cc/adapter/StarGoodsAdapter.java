package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.GoodsItem;
import com.valrato.cc.wenwen.adapter.RowAdapter;

import java.util.Locale;

/**
 * The star goods: the stars each gives and its text; in mode 1 (the buy list) also its price.
 */
public class StarGoodsAdapter extends RowAdapter<GoodsItem> {

    private final int mode;

    public StarGoodsAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected void bind(Row row, GoodsItem item, int position) {
        // pay is in cents, e.g. 600 becomes "¥6.00". Locale.US keeps "." as the decimal mark on
        // any device. Other modes show no price.
        row.set(item.getStar() + "颗小星星", item.getDetail(), null,
                mode == 1 ? String.format(Locale.US, "¥%.2f", item.getPay() / 100.0) : null);
    }
}
