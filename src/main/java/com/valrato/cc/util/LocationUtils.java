package com.valrato.cc.util;

import com.valrato.cc.data.AstroConfig2;

/** Coordinates of the cities of the place picker. */
public class LocationUtils {

    /** {longitude, latitude} of a picker city (east and north positive), or null for another name. */
    public static double[] getLocation(String city) {
        // Any name outside the picker's list gives null, so callers must check before indexing.
        return AstroConfig2.getCityPoint(city);
    }
}
