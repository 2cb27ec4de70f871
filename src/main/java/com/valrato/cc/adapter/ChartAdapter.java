/*
 * Binds each EightCharacter to an item_eight_character row through the bind hook of
 * ListItemAdapter. The row shows the characters, a count and the description; a count of 3 shows
 * as "×3", and 0 or less shows nothing.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.EightCharacter;
import com.valrato.cc5.R;

/** The readings of the eight characters: the characters, their count and the description. */
public class ChartAdapter extends ListItemAdapter<EightCharacter> {

    /**
     * Passes the row layout to ListItemAdapter, which inflates it and calls bind for each row.
     */
    public ChartAdapter(Context context) {
        super(context, R.layout.item_eight_character);
    }

    @Override
    protected void bind(View view, EightCharacter item, int position) {
        ((TextView) view.findViewById(R.id.tv_eight_characters)).setText(item.getCharcaters());
        ((TextView) view.findViewById(R.id.tv_eight_count)).setText(item.getCountNumber() > 0 ? "×" + item.getCountNumber() : "");
        ((TextView) view.findViewById(R.id.tv_eight_desc)).setText(item.getDesc());
    }
}
