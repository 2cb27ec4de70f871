package com.valrato.cc.wenwen.adapter;

import android.content.Context;
import android.view.Gravity;

import com.valrato.cc.model.AstroChart;

/**
 * The ask chat: the user's questions (type 0) on the right, the dice (2), tarot (3) and chart (1)
 * readings asked for them, and other replies (4) on the left.
 */
public class AstroChartAdapter extends RowAdapter<AstroChart> {

    public AstroChartAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, AstroChart item, int position) {
        // Both branches set gravity, since a recycled row keeps the previous item's alignment.
        if (item.getType() == 0) {
            row.set(null, item.getText(), null, null);
            row.text.setGravity(Gravity.RIGHT);
            return;
        }
        row.text.setGravity(Gravity.LEFT);
        // Type 4 and unknown types get a null title, which hides the title view.
        String kind = item.getType() == 2 ? "骰子" : item.getType() == 3 ? "塔罗" : item.getType() == 1 ? "星盘" : null;
        row.set(kind, item.getText(), null, item.isRunning() ? "解读中" : null);
    }
}
