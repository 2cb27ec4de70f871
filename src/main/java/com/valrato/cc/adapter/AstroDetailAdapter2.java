/*
 * Binds each AstroDetailModel's title, value and text to an item_astro_detail2 row through the
 * bind hook of ListItemAdapter.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.AstroDetailModel;
import com.valrato.cc5.R;

/** The explained tags of a chart: title, value and text. */
public class AstroDetailAdapter2 extends ListItemAdapter<AstroDetailModel> {

    /**
     * Passes the row layout to ListItemAdapter, which inflates it for each row and calls bind.
     */
    public AstroDetailAdapter2(Context context) {
        super(context, R.layout.item_astro_detail2);
    }

    @Override
    protected void bind(View view, AstroDetailModel item, int position) {
        ((TextView) view.findViewById(R.id.tv_astro_detail2_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_astro_detail2_value)).setText(item.getValue());
        ((TextView) view.findViewById(R.id.tv_astro_detail2_text)).setText(item.getText());
    }
}
