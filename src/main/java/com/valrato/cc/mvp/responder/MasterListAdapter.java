package com.valrato.cc.mvp.responder;

import android.content.Context;

import com.valrato.cc.model.MasterModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * Masters to pick from: name, level, price, and a tick when picked.
 */
public class MasterListAdapter extends RowAdapter<MasterModel> {

    public MasterListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, MasterModel item, int position) {
        // The price is the money value followed by 元; the tick follows each item's own selected
        // flag.
        row.icon(item.getIcon()).set(item.getUname(), item.getLname(), item.getMoney() + "元",
                item.isSelected() ? "✓" : null);
    }
}
