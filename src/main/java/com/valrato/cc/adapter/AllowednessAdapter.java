/*
 * Holds the rows in two lists, onList and offList, and shows either onList alone (folded) or both
 * joined (open). getCount adds one extra final row, for which getItem answers null; that row is
 * drawn as the fold or open label. Ticking a row's box sets the model's state and moves the model
 * to the other list, then redraws. So in the folded view a row that is turned off disappears at
 * once. A caller reads back the result through getALlList.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrato.cc.model.AllowednessModel;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bodies ("start") or aspects ("phase") of the chart settings with their orbs. Folded, it shows
 * the rows that are on; open, all rows. A last row (item null) folds or opens the list. Each row's
 * check box turns its body or aspect on or off.
 */
public class AllowednessAdapter extends BaseAdapter {

    private final Context context;
    private final String type;
    private final List<AllowednessModel> onList = new ArrayList<>();
    private final List<AllowednessModel> offList = new ArrayList<>();
    /**
     * false means folded, showing only onList.
     */
    private boolean open = false;

    public AllowednessAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Copies the entries into the adapter's own lists, so later changes to the lists passed in
     * have no effect here; null counts as empty.
     */
    public void setData(List<AllowednessModel> on, List<AllowednessModel> off) {
        onList.clear();
        offList.clear();
        if (on != null) onList.addAll(on);
        if (off != null) offList.addAll(off);
        notifyDataSetChanged();
    }

    /** Shows all rows. */
    public void showAll() {
        open = true;
        notifyDataSetChanged();
    }

    /** Shows the rows that are on. */
    public void showOpen() {
        open = false;
        notifyDataSetChanged();
    }

    /** Every row, on ones first, with its current state and orb. */
    public List<AllowednessModel> getALlList() {
        // Builds a new list on each call, but the models in it are the adapter's own, so changing
        // one changes the row.
        List<AllowednessModel> all = new ArrayList<>(onList);
        all.addAll(offList);
        return all;
    }

    /** Sets the orb of the row at this position. */
    public void modifyAllowned(int position, String allowedness) {
        // position counts within the rows now shown; the label row or any position out of range
        // gives null, and nothing changes.
        AllowednessModel model = (AllowednessModel) getItem(position);
        if (model != null) {
            model.setOffset(allowedness);
            notifyDataSetChanged();
        }
    }

    private List<AllowednessModel> shown() {
        // In the open view the joined list is rebuilt on every call, including each getCount and
        // getItem.
        return open ? getALlList() : onList;
    }

    @Override
    public int getCount() {
        // Example: with 3 rows on and 4 off, the folded view has 4 rows and the open view 8; the
        // last index is always the label row.
        return shown().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        List<AllowednessModel> shown = shown();
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_allowedness, parent, false);
        }
        TextView nameText = (TextView) view.findViewById(R.id.tv_allowedness_name);
        TextView offsetText = (TextView) view.findViewById(R.id.tv_allowedness_offset);
        CheckBox stateBox = (CheckBox) view.findViewById(R.id.cb_allowedness_state);
        final AllowednessModel model = (AllowednessModel) getItem(position);
        // The listener is cleared before setChecked, so a recycled box does not fire its old
        // listener against the previous row's model.
        stateBox.setOnCheckedChangeListener(null);
        if (model == null) {
            // The label reads "fold" when open; when folded it asks to show all bodies for type
            // "start", and all aspects for any other type.
            nameText.setText(open ? "收起" : ("start".equals(type) ? "显示全部星体" : "显示全部相位"));
            offsetText.setText("");
            stateBox.setVisibility(View.GONE);
            return view;
        }
        nameText.setText(model.getName());
        offsetText.setText(model.getOffset() == null ? "" : model.getOffset() + "°");
        stateBox.setVisibility(View.VISIBLE);
        // Only the exact string "true" counts as on; null or any other state shows unchecked.
        stateBox.setChecked("true".equals(model.getState()));
        stateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                model.setState(isChecked ? "true" : "false");
                // A row turned on is added at the end of onList, so its place among the on rows
                // changes. The contains checks keep a model from being listed twice.
                if (isChecked) {
                    offList.remove(model);
                    if (!onList.contains(model)) onList.add(model);
                } else {
                    onList.remove(model);
                    if (!offList.contains(model)) offList.add(model);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
