/*
 * Shows each service category as a row with an icon, its title and its description.
 */
package com.valrato.cc.mvp.main;

import android.content.Context;

import com.valrato.cc.model.HomeServiceItemModel;
import com.valrato.cc.wenwen.adapter.RowAdapter;

import java.util.List;

/**
 * The service categories: icon, title and what they offer.
 */
public class HomeServiceAdapter extends RowAdapter<HomeServiceItemModel> {

    public HomeServiceAdapter(Context context) {
        super(context);
    }

    public void setList(List<HomeServiceItemModel> list) {
        setDatas(list);
    }

    @Override
    protected void bind(Row row, HomeServiceItemModel item, int position) {
        // Only the first two text slots are filled; the last two are passed as null.
        row.icon(item.getIcon()).set(item.getTitle(), item.getDescription(), null, null);
    }
}
