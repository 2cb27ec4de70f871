/*
 * Binds each AlbdModel to an item_classical_albd row through the bind hook of ListItemAdapter. The
 * position is shown as degrees and minutes: d 12 and m 5 show as 12°5′.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.AlbdModel;
import com.valrato.cc5.R;

/** The Arabic parts of the classical chart: name, sign and position. */
public class AlbdAdapter extends ListItemAdapter<AlbdModel> {

    public AlbdAdapter(Context context) {
        super(context, R.layout.item_classical_albd);
    }

    @Override
    protected void bind(View view, AlbdModel item, int position) {
        ((TextView) view.findViewById(R.id.tv_albd_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.tv_albd_sign)).setText(item.s);
        ((TextView) view.findViewById(R.id.tv_albd_degree)).setText(item.d + "°" + item.m + "′");
    }
}
