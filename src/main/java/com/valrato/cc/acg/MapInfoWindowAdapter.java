/*
 * Supplies the map marker's info window as a padded, centered TextView showing the title. A new
 * view is built on every call and nothing is cached.
 */
package com.valrato.cc.acg;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * 地图 marker 的信息窗：白底显示 marker 的标题，没有标题时不显示信息窗。
 */
public class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private final Context context;

    public MapInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (TextUtils.isEmpty(marker.getTitle())) {
            return null;
        }
        // The padding is 8 density-independent pixels converted to pixels; e.g. at density 3.0 it
        // becomes 24 px on every side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(0xFF333333);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(marker.getTitle());
        return textView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
