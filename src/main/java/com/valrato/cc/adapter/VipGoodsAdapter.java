package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.BuyVip;
import com.valrato.cc.wenwen.adapter.RowAdapter;

import java.util.Locale;

/**
 * The VIP terms: name, text, and the price charged next to the original one when they differ.
 */
public class VipGoodsAdapter extends RowAdapter<BuyVip> {

    public VipGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, BuyVip item, int position) {
        // Prices are in cents: 1990 → "¥19.90". Locale.US keeps the decimal point a dot whatever
        // the device language.
        String price = String.format(Locale.US, "¥%.2f", item.getPrice3() / 100.0);
        // The original price is added only when it is higher than the charged one, e.g. 2990 and
        // 1990 → "¥19.90 (原价¥29.90)".
        if (item.getPrice1() > item.getPrice3()) {
            price += String.format(Locale.US, " (原价¥%.2f)", item.getPrice1() / 100.0);
        }
        row.set(item.getInfo(), item.getDetail(), null, price);
    }
}
