/*
 * Lists each test question's text with "已答" (answered) when getIsRead is 1, and "未答" (not
 * answered) for any other value.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;

import com.valrato.cc.model.ExamModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The test questions: text and whether it was answered.
 */
public class ExamListAdapter extends RowAdapter<ExamModel> {

    public ExamListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, ExamModel item, int position) {
        row.set(item.getText(), null, null, item.getIsRead() == 1 ? "已答" : "未答");
    }
}
