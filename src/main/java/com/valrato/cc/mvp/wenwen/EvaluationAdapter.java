/*
 * Adapts a list of rating tags for a grid. setData replaces the held copy and refreshes the grid,
 * and getView draws each tag as a centred text chip whose colours follow the tag's clicked state.
 * A change to a tag's clicked state shows only after notifyDataSetChanged.
 */
package com.valrato.cc.mvp.wenwen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.model.ResEvaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating tags as a grid of chips; picked tags are highlighted.
 */
public class EvaluationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter keeps its own list, so later changes to the list given to setData do not reach
     * the grid; a null list just empties it.
     */
    private final List<ResEvaluation> tags = new ArrayList<>();

    public EvaluationAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ResEvaluation> list) {
        tags.clear();
        if (list != null) {
            tags.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Every attribute is set again
        // below, because a recycled chip may still carry another tag's colours.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Converts 8dp to pixels, for example 24 at density 3; the cast drops any fraction.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        ResEvaluation tag = tags.get(position);
        view.setText(tag.getEvaluation());
        view.setTextColor(tag.isClick() ? Color.WHITE : Color.parseColor("#666666"));
        view.setBackgroundColor(tag.isClick() ? Color.parseColor("#9B7BF2") : Color.parseColor("#F2F2F2"));
        return view;
    }
}
