// Stand-in for Amap's Polyline (not served by any registry): a line placed on a map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMapUtils;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }

    /** The point of the line closest to latLng (its nearest vertex); null for an empty line. */
    public LatLng getNearestLatLng(LatLng latLng) {
        LatLng nearest = null;
        float best = Float.MAX_VALUE;
        for (LatLng point : options.getPoints()) {
            float d = AMapUtils.calculateLineDistance(latLng, point);
            if (d < best) {
                best = d;
                nearest = point;
            }
        }
        return nearest;
    }
}
