/*
 * Binds each fixed-star aspect item of the classical chart into its row through ListItemAdapter.
 * bind writes the star name, the aspect text, and a position made of s, the degrees and the
 * minutes.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.HeXiangStarModel;
import com.valrato.cc5.R;

/** The fixed stars in aspect of the classical chart: star, aspect and position. */
public class HeXiangStarAdapter extends ListItemAdapter<HeXiangStarModel> {

    public HeXiangStarAdapter(Context context) {
        super(context, R.layout.item_classical_hexiang);
    }

    /**
     * The position reads s, a space, then degrees and minutes; for example d 12 and m 5 render as
     * 12°5′ after s.
     */
    @Override
    protected void bind(View view, HeXiangStarModel item, int position) {
        ((TextView) view.findViewById(R.id.tv_hexiang_star)).setText(item.star);
        ((TextView) view.findViewById(R.id.tv_hexiang_aspect)).setText(item.hx);
        ((TextView) view.findViewById(R.id.tv_hexiang_degree)).setText(item.s + " " + item.d + "°" + item.m + "′");
    }
}
