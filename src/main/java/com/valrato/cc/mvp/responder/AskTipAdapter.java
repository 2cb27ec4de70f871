/*
 * Shows each question type's title with its sample questions joined one per line beneath it; a
 * type whose list is null gets no second line.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;
import android.text.TextUtils;

import com.valrato.cc.model.AskModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The question types with their sample questions.
 */
public class AskTipAdapter extends RowAdapter<AskModel> {

    public AskTipAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, AskModel item, int position) {
        row.set(item.getTitle(), item.getList() == null ? null : TextUtils.join("\n", item.getList()), null, null);
    }
}
