/*
 * Backs one page of gift cells with a list of gift JSON objects and a single selected position.
 * getView reads icon, name and price from each object and marks the cell whose position equals the
 * selection. setSelected redraws the page, so exactly one cell, or none for -1, carries the
 * selected background.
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
import com.valrato.cc5.R;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of the live room's gift panel: each gift's picture, name and price (in diamonds);
 * the chosen gift is marked.
 */
public class GiftAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied, so the caller's list is the page's data.
     */
    private final List<JSONObject> gifts;
    /**
     * Position of the chosen gift, starting at none; there is no bounds check, so a position past
     * the end simply marks no cell.
     */
    private int selected = -1;

    public GiftAdapter(Context context, List<JSONObject> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    /** -1 marks none. */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_gift, parent, false);
        }
        JSONObject gift = gifts.get(position);
        // optString and optInt give empty text or 0 for a missing key, so a gift without fields
        // shows a blank name and a price of 0 instead of throwing.
        ImageLoader.showImage((ImageView) convertView.findViewById(R.id.iv_gift_icon), gift.optString("icon"));
        ((TextView) convertView.findViewById(R.id.tv_gift_name)).setText(gift.optString("name"));
        ((TextView) convertView.findViewById(R.id.tv_gift_price)).setText(gift.optInt("price") + "钻");
        // The background is set on every bind, and 0 clears it, because a recycled cell may still
        // carry the selected background from another position.
        convertView.setBackgroundResource(position == selected ? R.drawable.live_gift_selected_bg : 0);
        return convertView;
    }
}
