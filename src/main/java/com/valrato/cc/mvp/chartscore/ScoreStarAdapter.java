/*
 * Binds each famous person's Item3 to an item_score_star cell: the picture through
 * ItemDbHelper.showItemIcon and the name in a text view.
 */
package com.valrato.cc.mvp.chartscore;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.adapter.ListItemAdapter;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc5.R;

import java.util.List;

/** The famous people to pick for a synastry, as a grid of pictures and names. */
public class ScoreStarAdapter extends ListItemAdapter<Item3> {

    public ScoreStarAdapter(Context context) {
        super(context, R.layout.item_score_star);
    }

    public void setDatas(List<Item3> items) {
        setData(items);
    }

    @Override
    protected void bind(View view, Item3 item, int position) {
        // showItemIcon takes an Activity, so with any other Context no picture is set for the cell
        // and only the name is bound.
        if (context instanceof Activity) {
            ItemDbHelper.showItemIcon((Activity) context, (ImageView) view.findViewById(R.id.iv_score_star_icon), item);
        }
        ((TextView) view.findViewById(R.id.tv_score_star_name)).setText(item.name);
    }
}
