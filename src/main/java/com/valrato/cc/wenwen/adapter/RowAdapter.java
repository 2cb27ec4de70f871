/*
 * Holds a private copy of the items and shows each one in an item_answers_row view. getView
 * inflates a row view or reuses a recycled one, wraps it in a new Row, hides the icon and then
 * lets the subclass's bind fill it. Row.set shows each text view only when its value is non-empty,
 * so a subclass passes null for the parts it does not want.
 */
package com.valrato.cc.wenwen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T shown in rows of item_answers_row (icon, title, text, time, extra); a subclass
 * fills one row from one item.
 */
public abstract class RowAdapter<T> extends BaseAdapter {

    protected final Context context;
    /**
     * setDatas copies elements in, so later changes to the caller's list do not show; getDatas
     * hands out this list itself.
     */
    protected final List<T> items = new ArrayList<>();

    public RowAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<T> list) {
        items.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setData(List<T> list) {
        setDatas(list);
    }

    public List<T> getDatas() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answers_row, parent, false);
        }
        // A Row is built on every call, with a findViewById for each of its views.
        Row row = new Row(convertView);
        // Reset because a recycled row may still have the icon shown by an earlier bind.
        row.icon.setVisibility(View.GONE);
        bind(row, items.get(position), position);
        return convertView;
    }

    /** Fills the row; the icon stays hidden unless set with row.icon(url). */
    protected abstract void bind(Row row, T item, int position);

    public static class Row {
        public final View view;
        public final ImageView icon;
        public final TextView title;
        public final TextView text;
        public final TextView time;
        public final TextView extra;

        Row(View view) {
            this.view = view;
            icon = view.findViewById(R.id.iv_row_icon);
            title = view.findViewById(R.id.tv_row_title);
            text = view.findViewById(R.id.tv_row_text);
            time = view.findViewById(R.id.tv_row_time);
            extra = view.findViewById(R.id.tv_row_extra);
        }

        public Row set(CharSequence title, CharSequence text, CharSequence time, CharSequence extra) {
            show(this.title, title);
            show(this.text, text);
            show(this.time, time);
            show(this.extra, extra);
            return this;
        }

        public Row icon(String url) {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.showImage(icon, url);
            return this;
        }

        private static void show(TextView view, CharSequence value) {
            // The text is always rewritten, so a recycled row never keeps a hidden old value; null
            // and empty values both hide the view.
            view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
            view.setText(value);
        }
    }
}
