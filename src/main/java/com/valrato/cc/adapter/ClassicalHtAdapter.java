/*
 * Binds one ClassicalModel per row into the item_classical_ht layout through the ListItemAdapter
 * base, which hands each row's view, item and position to bind. bind writes the planet name, then
 * a rulers line labelled 庙, 旺, 三分, 界 and 面, a debility line with 陷 and 落, and the three sect
 * values zs, ds and dx separated by spaces.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.model.ClassicalModel;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rulers around each planet of the classical chart: domicile, exaltation, triplicity, term and
 * face rulers, detriment and fall, with sect and oriental/occidental position.
 */
public class ClassicalHtAdapter extends ListItemAdapter<ClassicalModel> {

    /**
     * Only passes the row layout up; the base class does the inflating and calls bind for each
     * row.
     */
    public ClassicalHtAdapter(Context context) {
        super(context, R.layout.item_classical_ht);
    }

    @Override
    protected void bind(View view, ClassicalModel item, int position) {
        ((TextView) view.findViewById(R.id.tv_ht_name)).setText(item.n);
        // The triplicity rulers are read from the san array and joined with "/". For example, two
        // entries A and B show as "三分A/B".
        List<String> san = new ArrayList<>();
        // The null check is part of the loop condition, so a null san ends the loop before any
        // read, and 三分 is followed by nothing.
        for (int i = 0; item.san != null && i < item.san.length(); i++) san.add(item.san.getString(i));
        ((TextView) view.findViewById(R.id.tv_ht_rulers)).setText("庙" + item.ben + " 旺" + item.yao
                + " 三分" + TextUtils.join("/", san) + " 界" + item.jie + " 面" + item.xian);
        ((TextView) view.findViewById(R.id.tv_ht_debility)).setText("陷" + item.shi + " 落" + item.luo);
        ((TextView) view.findViewById(R.id.tv_ht_sect)).setText(item.zs + " " + item.ds + " " + item.dx);
    }
}
