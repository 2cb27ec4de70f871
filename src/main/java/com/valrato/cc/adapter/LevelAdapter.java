package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.StatLevel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The answerer levels: stars needed and what the level brings.
 */
public class LevelAdapter extends RowAdapter<StatLevel> {

    public LevelAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, StatLevel item, int position) {
        // Only the star requirement and the description are shown; the third and fourth values are
        // left null.
        row.set(item.getStars(), item.getDescription(), null, null);
    }
}
