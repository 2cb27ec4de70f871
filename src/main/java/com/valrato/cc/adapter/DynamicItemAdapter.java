/*
 * Rows come from a private copy of the DynamicItem list and are inflated from item_user_dynamic.
 * The time text is worked out from the current clock when a row is bound, so the "how long ago"
 * wording changes only when the row is bound again.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.DynamicItem;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of what other users left on a user's page: the writer's icon and name, how long ago it
 * was written, and the text.
 */
public class DynamicItemAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the list shows no rows before setDynamicItemList is called.
     */
    private List<DynamicItem> items = new ArrayList<>();

    public DynamicItemAdapter(Context context) {
        this.context = context;
    }

    public void setDynamicItemList(List<DynamicItem> items) {
        // Copies the list, so later changes to the caller's list do not reach the rows until this
        // is called again. The argument must not be null, because the ArrayList copy constructor
        // throws on null.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_user_dynamic, parent, false);
        }
        // Icon, name, relative time and comment are all overwritten on each bind, so a recycled
        // row keeps nothing from its previous item.
        DynamicItem item = items.get(position);
        ImageLoader.showImage((ImageView) view.findViewById(R.id.iv_dynamic_icon), item.getUserIconUrl());
        ((TextView) view.findViewById(R.id.tv_dynamic_name)).setText(item.getUserName());
        ((TextView) view.findViewById(R.id.tv_dynamic_time)).setText(
                CalendarUtil.getRecentlyTime(System.currentTimeMillis(), item.getServerTime()));
        ((TextView) view.findViewById(R.id.tv_dynamic_comment)).setText(item.getComment());
        return view;
    }
}
