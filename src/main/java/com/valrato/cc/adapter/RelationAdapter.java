/*
 * Draws each relation choice and marks the one whose click flag is set, changing selected state,
 * text color and background together so the look follows the model on every bind.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.AddRelation;
import com.valrato.cc5.R;

/** The relation grid of the record form; the picked relation is highlighted. */
public class RelationAdapter extends ListItemAdapter<AddRelation> {

    public RelationAdapter(Context context) {
        super(context, R.layout.item_relation);
    }

    @Override
    protected void bind(View view, AddRelation item, int position) {
        TextView name = (TextView) view.findViewById(R.id.tv_relation_name);
        name.setText(item.getName());
        name.setSelected(item.isClick());
        // Both colors are set in each branch, so a recycled cell never keeps the look of the
        // relation it showed before.
        name.setTextColor(item.isClick() ? 0xFFFFFFFF : 0xFF333333);
        name.setBackgroundColor(item.isClick() ? 0xFF3F8EE8 : 0xFFF5F5F5);
    }
}
