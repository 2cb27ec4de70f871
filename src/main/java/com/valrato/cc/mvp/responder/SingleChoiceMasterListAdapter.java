/*
 * Lists masters as rows with icon, names and a price in 元, and puts a check mark on the one row
 * whose position equals selectPosition.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;

import com.valrato.cc.model.MasterModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * Masters of the ask form, one of which is picked (setSelectPosition).
 */
public class SingleChoiceMasterListAdapter extends RowAdapter<MasterModel> {

    /**
     * -1 matches no row, so nothing is checked until setSelectPosition is called; each change
     * rebinds every row, which clears the old mark.
     */
    private int selectPosition = -1;

    public SingleChoiceMasterListAdapter(Context context) {
        super(context);
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(Row row, MasterModel item, int position) {
        row.icon(item.getIcon()).set(item.getUname(), item.getLname(), item.getMoney() + "元",
                position == selectPosition ? "✓" : null);
    }
}
