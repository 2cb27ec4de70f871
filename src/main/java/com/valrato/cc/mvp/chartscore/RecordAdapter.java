/*
 * Passes the item_score_record layout to ListItemAdapter and fills each row from an Item3 in bind:
 * icon, name and label.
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

/** Records to pick for a synastry: picture, name and birth label. */
public class RecordAdapter extends ListItemAdapter<Item3> {

    public RecordAdapter(Context context) {
        super(context, R.layout.item_score_record);
    }

    /** The list shown (the one last given to setData). */
    public List<Item3> getmList() {
        // Returns the base class's items field itself, so changes to it change the adapter's data.
        return items;
    }

    @Override
    protected void bind(View view, Item3 item, int position) {
        // The icon is set only when the adapter was built with an Activity, since
        // ItemDbHelper.showItemIcon takes one; name and label are set either way.
        if (context instanceof Activity) {
            ItemDbHelper.showItemIcon((Activity) context, (ImageView) view.findViewById(R.id.iv_score_record_icon), item);
        }
        ((TextView) view.findViewById(R.id.tv_score_record_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.tv_score_record_label)).setText(item.getLabel());
    }
}
