/*
 * Binds each psychology test to an inflated row by loading its icon through ImageLoader and
 * setting its title; the adapter adds no click handling of its own.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.Psychology;
import com.valrato.cc5.R;

/** The psychology tests: icon and title. */
public class PsychologyAdapter extends ListItemAdapter<Psychology> {

    public PsychologyAdapter(Context context) {
        super(context, R.layout.item_psychology);
    }

    @Override
    protected void bind(View view, Psychology item, int position) {
        // Loading is left to ImageLoader, given the item's icon address as it stands.
        ImageLoader.showImage((ImageView) view.findViewById(R.id.iv_psychology_item_icon), item.getIcon());
        ((TextView) view.findViewById(R.id.tv_psychology_item_title)).setText(item.getTitle());
    }
}
