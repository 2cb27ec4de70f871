package com.valrato.cc.mvp.responder;

import android.content.Context;

import com.valrato.cc.model.AppealModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The appeal rules: condition and what it costs, the one that applies marked.
 */
public class AppealAdapter extends RowAdapter<AppealModel.Rules> {

    public AppealAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, AppealModel.Rules item, int position) {
        row.set(item.left, null, null, item.right);
        // Set on each bind, so any value other than 1 clears a mark left from before.
        row.view.setSelected(item.selected == 1);
    }
}
