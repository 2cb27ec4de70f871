/*
 * Binds each ZiWeiModel to an item_ziwei_grid cell through the bind hook of ListItemAdapter,
 * setting the cell's title from zt and its category from cat.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.ZiWeiModel;
import com.valrato.cc5.R;

/** The tags of the ziwei chart as a grid: title and category. */
public class ChartGridAdapter extends ListItemAdapter<ZiWeiModel> {

    public ChartGridAdapter(Context context) {
        super(context, R.layout.item_ziwei_grid);
    }

    @Override
    protected void bind(View view, ZiWeiModel item, int position) {
        ((TextView) view.findViewById(R.id.tv_ziwei_title)).setText(item.zt);
        ((TextView) view.findViewById(R.id.tv_ziwei_cat)).setText(item.cat);
    }
}
