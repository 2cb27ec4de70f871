// Stand-in for Amap's MyLocationStyle (not served by any registry): how often the map asks the
// device for its location and whether it draws the point.
package com.amap.api.maps.model;

public class MyLocationStyle {

    private long interval = 1000;
    private boolean showMyLocation = true;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    /** Only the plain location point is drawn, whatever the type. */
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
