// Stand-in for Amap's CameraUpdate (not served by any registry): a camera move; a null target
// keeps the centre, a NaN zoom keeps the zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
