/*
 * Supplies a list view with one row per time-zone label. Each row puts a check mark beside the
 * label that equals the current one.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc5.R;

/** The time-zone labels to pick from; the current one is marked. getItem gives the label. */
public class TimeZoneAdapter extends BaseAdapter {

    private final Context context;
    private final String[] zones;
    private final String current;

    public TimeZoneAdapter(Context context, String[] zones, String current) {
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 and no row is built, instead of
        // the adapter throwing.
        this.zones = zones == null ? new String[0] : zones;
        this.current = current;
    }

    @Override
    public int getCount() {
        return zones.length;
    }

    @Override
    public Object getItem(int position) {
        return zones[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is, and both the label and the check visibility are set
        // again below. Without that, a reused row would keep the previous label's mark.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_time_zone, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_time_zone_name)).setText(zones[position]);
        // The match is an exact string compare, and a null current marks no row because
        // equals(null) is false. INVISIBLE rather than GONE keeps the check's space reserved, so
        // checked and unchecked rows lay out alike.
        view.findViewById(R.id.iv_time_zone_check).setVisibility(zones[position].equals(current) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
