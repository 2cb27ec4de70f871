/*
 * Binds ClassicalModel rows into item_classical_xt through ListItemAdapter.bind. Each row shows
 * the name (with "(逆)" only when r is 1), the sign with degree and minute, the house number with
 * 宫, the dignities and the numeric score.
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

/** The planets of the classical chart: position, house, retrograde mark, dignities and their score. */
public class ClassicalXtAdapter extends ListItemAdapter<ClassicalModel> {

    /**
     * Only passes the row layout to the base class, which inflates it and calls bind per row.
     */
    public ClassicalXtAdapter(Context context) {
        super(context, R.layout.item_classical_xt);
    }

    @Override
    protected void bind(View view, ClassicalModel item, int position) {
        ((TextView) view.findViewById(R.id.tv_xt_name)).setText(item.n + (item.r == 1 ? "(逆)" : ""));
        ((TextView) view.findViewById(R.id.tv_xt_degree)).setText(item.s + " " + item.d + "°" + item.mm + "′");
        ((TextView) view.findViewById(R.id.tv_xt_house)).setText(item.h + "宫");
        // Dignities are gathered from zhu first and then sheng, so that order is kept in the text.
        // For example, zhu [a] and sheng [b, c] show as "a b c".
        List<String> dignities = new ArrayList<>();
        // Either array may be null and is then skipped; when both are null the dignity line is
        // empty.
        if (item.zhu != null) {
            for (int i = 0; i < item.zhu.length(); i++) dignities.add(item.zhu.getString(i));
        }
        if (item.sheng != null) {
            for (int i = 0; i < item.sheng.length(); i++) dignities.add(item.sheng.getString(i));
        }
        ((TextView) view.findViewById(R.id.tv_xt_dignity)).setText(TextUtils.join(" ", dignities));
        ((TextView) view.findViewById(R.id.tv_xt_score)).setText(String.valueOf(item.score));
    }
}
