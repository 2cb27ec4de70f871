/*
 * Feeds question rows to a RowAdapter: setDate hands the list to setDatas, and bind fills each row
 * with the text, an answer-count label, the time and a score label.
 */
package com.valrato.cc.mvp.responder;

import android.content.Context;

import com.valrato.cc.model.ResponderListModle;
import com.valrato.cc.wenwen.adapter.RowAdapter;

import java.util.List;

/**
 * The questions waiting for answers: text, time, answers and the reward score.
 */
public class ResponderAdapter extends RowAdapter<ResponderListModle> {

    public ResponderAdapter(Context context) {
        super(context);
    }

    public void setDate(List<ResponderListModle> list) {
        setDatas(list);
    }

    @Override
    protected void bind(Row row, ResponderListModle item, int position) {
        // A null reply count passes null for that cell instead of a label; a count of 3 becomes
        // "3人回答".
        row.set(item.getText(), item.getReplyCount() == null ? null : item.getReplyCount() + "人回答", item.getTime(),
                item.getScore() + "分");
    }
}
