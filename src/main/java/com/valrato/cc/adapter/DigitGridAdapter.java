/*
 * Shows each string of a DocArray as one text row; setData swaps the array and refreshes.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import astro.engine.DocArray;

import com.valrato.cc5.R;

/** The connected lines of the life-number grid ("1-5-9", ...); getItem gives the line text. */
public class DigitGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Null until setData is called. getCount then reports 0, so getItem and getView are not asked
     * for rows.
     */
    private DocArray lines;

    public DigitGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(DocArray lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lines == null ? 0 : lines.length();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getView read the same string at the same index.
        return lines.getString(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_digit_grid, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_digit_line)).setText(lines.getString(position));
        return view;
    }
}
