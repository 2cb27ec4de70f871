/*
 * Base for adapters whose rows all use one layout: subclasses pass the layout id and implement
 * bind. getView inflates the layout, or reuses the recycled row, and hands it to bind with the
 * item and its position. The items come from setData, and the row count follows that list.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a list of items, each shown with one row layout. */
public abstract class ListItemAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected List<T> items = new ArrayList<>();
    private final int layoutId;

    protected ListItemAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Shows these items; null shows none. */
    public void setData(List<T> items) {
        // Keeps the given list itself, not a copy, so later changes by the caller appear at the
        // next notify.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for out-of-range positions, while getView would throw for them, since it
        // indexes the list directly.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // bind also runs on recycled rows, so it must set every view it uses or old values from
        // another item remain.
        bind(view, items.get(position), position);
        return view;
    }

    /** Fills a row with its item. */
    protected abstract void bind(View view, T item, int position);
}
