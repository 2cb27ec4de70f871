/*
 * Each item of the ArrayAdapter is a drawable resource name, looked up in the app's own package
 * with getIdentifier. textViewResourceId is only passed to the base class; getView builds its own
 * ImageViews and never uses it.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the emoji panel: each item is an emoji name such as "ee_1", shown as the drawable of
 * that name.
 */
public class ExpressionGridAdapter extends ArrayAdapter<String> {

    public ExpressionGridAdapter(Context context, int textViewResourceId, List<String> names) {
        super(context, textViewResourceId, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused directly as an ImageView, which works because every cell this
        // adapter creates is one.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // New cells are a 36dp square with the image fitted inside.
            int size = (int) (36 * getContext().getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName());
        // getIdentifier returns 0 when no drawable has that name. The image is then cleared, so a
        // recycled cell does not keep its old emoji.
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
