// Stand-in for Amap's UiSettings (not served by any registry): the map's controls and gestures.
// The stand-in map draws no controls and only pans on a drag, so these switches change nothing.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
