package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.FreeRecord;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The uses of the user's free asks: what and when.
 */
public class FreeRecordAdapter extends RowAdapter<FreeRecord> {

    public FreeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, FreeRecord item, int position) {
        // Only the title and the time are shown; the second and fourth values are left null.
        row.set(item.getTitle(), null, item.getTime(), null);
    }
}
