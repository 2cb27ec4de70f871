package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import astro.engine.TrendItem;

import com.valrato.cc5.R;

/** Readings of a comparison or a single chart: title, the chart value it reads and its text. */
public class AstroDetailAdapter extends ListItemAdapter<TrendItem> {

    public AstroDetailAdapter(Context context) {
        super(context, R.layout.item_astro_detail);
    }

    /**
     * Text falls back to summary when content is null. A null value or summary shows blank; title
     * is passed as it is.
     */
    @Override
    protected void bind(View view, TrendItem item, int position) {
        ((TextView) view.findViewById(R.id.tv_astro_detail_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.tv_astro_detail_value)).setText(item.value == null ? "" : item.value);
        ((TextView) view.findViewById(R.id.tv_astro_detail_content)).setText(
                item.content != null ? item.content : item.summary == null ? "" : item.summary);
    }
}
