// Stand-in for Amap's Marker (not served by any registry): a marker placed on a map; changes
// redraw the map view, a removed marker is no longer drawn.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

    private final String id;
    private final MarkerOptions options;
    private final View mapView;
    private Object object;
    private boolean removed;

    public Marker(String id, MarkerOptions options, View mapView) {
        this.id = id;
        this.options = options;
        this.mapView = mapView;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public float getAnchorU() {
        return options.getAnchorU();
    }

    public float getAnchorV() {
        return options.getAnchorV();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        mapView.postInvalidate();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        removed = true;
        mapView.postInvalidate();
    }

    public boolean isRemoved() {
        return removed;
    }

    public void destroy() {
        removed = true;
        object = null;
    }
}
