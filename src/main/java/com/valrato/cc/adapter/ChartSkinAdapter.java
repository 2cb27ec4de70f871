/*
 * Binds each ChartSkinModel to an item_chart_skin row through the bind hook of ListItemAdapter.
 * The row shows the skin's name in its own text color and background, then the description. A
 * check mark shows when isCheck is true and is otherwise INVISIBLE, so the row keeps its layout.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.model.ChartSkinModel;
import com.valrato.cc5.R;

/** The chart skins: name on the skin's own background and color, description, and a mark on the chosen one. */
public class ChartSkinAdapter extends ListItemAdapter<ChartSkinModel> {

    /**
     * Passes the row layout to ListItemAdapter, which inflates it and calls bind for each row.
     */
    public ChartSkinAdapter(Context context) {
        super(context, R.layout.item_chart_skin);
    }

    @Override
    protected void bind(View view, ChartSkinModel item, int position) {
        TextView name = (TextView) view.findViewById(R.id.tv_skin_name);
        name.setText(item.getSkinName());
        name.setTextColor(item.getTextColor());
        // A background id of 0 leaves the name's current background in place, which on a recycled
        // row is the one set for an earlier skin.
        if (item.getTextBg() != 0) {
            name.setBackgroundResource(item.getTextBg());
        }
        ((TextView) view.findViewById(R.id.tv_skin_description)).setText(item.getDescription());
        ((ImageView) view.findViewById(R.id.iv_skin_check)).setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);
    }
}
