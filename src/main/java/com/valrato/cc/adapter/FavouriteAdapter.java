/*
 * Feeds a list view with the user's collected items, one row per item, from a private copy of the
 * list passed to setData. getView reuses the recycled row when the list hands one back, otherwise
 * it inflates the favourite row layout. It then fills title, source and a relative time worked out
 * from the current clock and the item's creation time.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrato.cc.model.MyFavourite;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the user's collected items: title, source and when it was collected (createdTime: ms). */
public class FavouriteAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private List<MyFavourite> favourites = new ArrayList<>();

    public FavouriteAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyFavourite> favourites) {
        // Copies the list, so later changes by the caller leave the rows alone until setData runs
        // again; a null argument throws here, because the ArrayList copy constructor needs a
        // collection.
        this.favourites = new ArrayList<>(favourites);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favourites.size();
    }

    @Override
    public Object getItem(int position) {
        return favourites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable across calls to setData.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_favourite, parent, false);
        }
        // createdTime is parsed as a long, so an empty or non-numeric value throws
        // NumberFormatException while the row binds.
        MyFavourite favourite = favourites.get(position);
        ((TextView) view.findViewById(R.id.tv_favourite_title)).setText(favourite.getTitle());
        ((TextView) view.findViewById(R.id.tv_favourite_source)).setText(favourite.getRefSource());
        ((TextView) view.findViewById(R.id.tv_favourite_time)).setText(
                CalendarUtil.getRecentlyTime(System.currentTimeMillis(), Long.parseLong(favourite.getCreatedTime())));
        return view;
    }
}
