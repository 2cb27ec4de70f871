/*
 * Shows the entries of a DocArray, accepting both object entries carrying "name" and "text" and
 * plain string entries. A null array counts as empty. When getObject gives null for a position,
 * the row shows an empty name and reads the entry with getString as its text.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import astro.engine.DocArray;
import astro.engine.DocLabel;

import com.valrato.cc5.R;

/** The special states of the classical chart's planets ({name, text}: 日心, 焦伤, 逆行). */
public class TehuiAdapter extends BaseAdapter {

    private final Context context;
    private DocArray array;

    public TehuiAdapter(Context context) {
        this.context = context;
    }

    public void setData(DocArray array) {
        this.array = array;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array, before setData or after setData(null), gives no rows.
        return array == null ? 0 : array.length();
    }

    @Override
    public Object getItem(int position) {
        return array.getObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_classical_tehui, parent, false);
        }
        // A null here takes the plain-string path in the next two lines.
        DocLabel item = array.getObject(position);
        ((TextView) view.findViewById(R.id.tv_tehui_name)).setText(item == null ? "" : item.getString("name"));
        ((TextView) view.findViewById(R.id.tv_tehui_text)).setText(item == null ? array.getString(position) : item.getString("text"));
        return view;
    }
}
