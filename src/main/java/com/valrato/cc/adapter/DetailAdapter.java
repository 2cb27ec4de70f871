/*
 * Turns a map of topic key to {text, tag code} into rows in the fixed KEYS order, keeping only the
 * topics the map contains. setData rebuilds the parallel rows and titles lists and refreshes.
 * getView shows the title and row[0], and getItem returns row[1].
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The topics of the 28-mansions reading in a fixed order (life, character, work, money, love,
 * health), each {text, tag code}; getItem gives the tag code of a row.
 */
public class DetailAdapter extends BaseAdapter {

    /**
     * KEYS and TITLES are parallel: entry i of one belongs to entry i of the other, so both must
     * keep the same length and order.
     */
    private static final String[] KEYS = {"life", "character", "work", "money", "love", "health"};
    private static final String[] TITLES = {"人生", "性格", "事业", "财运", "爱情", "健康"};

    private final Context context;
    /**
     * rows and titles always grow together, so titles.get(i) is the heading of rows.get(i).
     */
    private final List<String[]> rows = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public DetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(Map<String, String[]> data) {
        rows.clear();
        titles.clear();
        for (int i = 0; i < KEYS.length; i++) {
            // A null map or a missing key drops that topic and the later rows move up. For
            // example, with only "work" and "love" present, position 0 is 事业 and position 1 is 爱情.
            String[] row = data == null ? null : data.get(KEYS[i]);
            if (row != null) {
                rows.add(row);
                titles.add(TITLES[i]);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /** The tag code of the row. */
    @Override
    public Object getItem(int position) {
        // A row holding only its text has no tag code and yields null.
        return rows.get(position).length > 1 ? rows.get(position)[1] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused as is; only the two texts are overwritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_constellation_detail, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_detail_title)).setText(titles.get(position));
        ((TextView) view.findViewById(R.id.tv_detail_text)).setText(rows.get(position)[0]);
        return view;
    }
}
