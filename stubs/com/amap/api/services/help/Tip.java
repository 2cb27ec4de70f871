// Stand-in for Amap's input Tip (not served by any registry): one suggestion while typing.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private String poiID;
    private LatLonPoint point;
    private String name;
    private String district;
    private String address;
    private String adcode;

    Tip(String poiID, LatLonPoint point, String name, String district, String address, String adcode) {
        this.poiID = poiID;
        this.point = point;
        this.name = name;
        this.district = district;
        this.address = address;
        this.adcode = adcode;
    }

    public String getPoiID() {
        return poiID;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getAdcode() {
        return adcode;
    }
}
