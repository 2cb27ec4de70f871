package com.valrato.cc.adapter;

import android.content.Context;

import com.valrato.cc.model.StartActivityReward;
import com.valrato.cc.wenwen.adapter.RowAdapter;

/**
 * The ways to earn stars: the task, how far it is done, and its stars or a claim hint.
 */
public class StarRewardAdapter extends RowAdapter<StartActivityReward> {

    public StarRewardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(Row row, StartActivityReward item, int position) {
        // Progress shows only when total > 0, e.g. 2 of 5 as "2/5".
        String progress = item.getTotal() > 0 ? item.getNum() + "/" + item.getTotal() : null;
        // get 0 shows the claim hint in place of the star count.
        row.set(item.getTip(), progress, null, item.getGet() == 0 ? "去领取" : "+" + item.getStar() + "颗");
    }
}
