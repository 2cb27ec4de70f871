/*
 * Binds each DetailReading of a synastry to an item_score_reading row through ListItemAdapter,
 * with the title and the content in two text views.
 */
package com.valrato.cc.mvp.chartscore;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.adapter.ListItemAdapter;
import com.valrato.cc.model.DetailReading;
import com.valrato.cc5.R;

import java.util.List;

/** The reading items of a synastry: title and text. */
public class ScoreReadingAdapter extends ListItemAdapter<DetailReading> {

    public ScoreReadingAdapter(Context context) {
        super(context, R.layout.item_score_reading);
    }

    /**
     * Passes the readings unchanged to ListItemAdapter.setData.
     */
    public void setDatas(List<DetailReading> datas) {
        setData(datas);
    }

    /**
     * Both text views are looked up again on every bind, because no view holder is kept.
     */
    @Override
    protected void bind(View view, DetailReading item, int position) {
        ((TextView) view.findViewById(R.id.tv_score_reading_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_score_reading_content)).setText(item.getContent());
    }
}
