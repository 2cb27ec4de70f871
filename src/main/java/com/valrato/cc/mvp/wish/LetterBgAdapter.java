/*
 * Binds each letter background row to its preview icon and a VIP label, and tints the row at
 * selectedPosition. setSelectedPosition redraws the whole list.
 */
package com.valrato.cc.mvp.wish;

import android.content.Context;
import android.graphics.Color;

import com.valrato.cc.model.WishLetterBgModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The letter backgrounds to choose from; VIP ones are marked and the chosen one is highlighted.
 */
public class LetterBgAdapter extends RowAdapter<WishLetterBgModel> {

    /**
     * -1 means nothing is chosen, so no row is tinted.
     */
    private int selectedPosition = -1;

    public LetterBgAdapter(Context context) {
        super(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(Row row, WishLetterBgModel item, int position) {
        // Only is_vip equal to 1 shows the label; any other value shows none.
        row.icon(item.getView_type_url()).set(null, null, null, item.getIs_vip() == 1 ? "VIP" : null);
        row.view.setBackgroundColor(position == selectedPosition ? Color.parseColor("#33E085F0") : Color.TRANSPARENT);
    }
}
