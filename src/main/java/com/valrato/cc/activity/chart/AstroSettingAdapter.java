package com.valrato.cc.activity.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.adapter.ListItemAdapter;
import com.valrato.cc5.R;

/** The rows of the chart-settings detail list: house systems, body labels or aspect labels. */
public class AstroSettingAdapter extends ListItemAdapter<String> {

    public AstroSettingAdapter(Context context) {
        super(context, R.layout.item_astro_setting);
    }

    /**
     * This replaces all rows. Each string is shown as it is in the row's name text.
     */
    public void setListData(java.util.List<String> rows) {
        setData(rows);
    }

    @Override
    protected void bind(View view, String item, int position) {
        ((TextView) view.findViewById(R.id.tv_astro_setting_name)).setText(item);
    }
}
