package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.ScoreItem;
import com.valrato.cc5.R;

import java.util.List;

/** The plus points of a synastry score, revealed one by one: what scored and its points. */
public class ScoreAdapter extends ListItemAdapter<ScoreItem> {

    /**
     * Rows are filled at once from items.
     */
    public ScoreAdapter(Context context, List<ScoreItem> items) {
        super(context, R.layout.item_connect_score);
        setData(items);
    }

    /**
     * Replaces the whole list, the same as setData.
     */
    public void setItem(List<ScoreItem> items) {
        setData(items);
    }

    @Override
    protected void bind(View view, ScoreItem item, int position) {
        ((TextView) view.findViewById(R.id.tv_connect_score_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.tv_connect_score_value)).setText("+" + item.getScore());
    }
}
