/*
 * Carries what a map marker needs (position, title, snippet text and icon) plus an arbitrary extra
 * object, and can be passed through a Parcel. writeToParcel and the Parcel constructor handle the
 * four marker fields in the same order. extra is not written, so an instance rebuilt from a Parcel
 * has extra set to null.
 */
package com.valrato.cc.acg.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

/**
 * 高德地图Marker信息
 */
public class MarkerInfo implements Parcelable {
    private LatLng latlng;
    private String title;
    private String snippt;
    private BitmapDescriptor icon;
    /**
     * Any object; it is kept only in memory and dropped when the instance is parcelled.
     */
    private Object extra;

    public MarkerInfo() {
    }

    public MarkerInfo(LatLng latlng, String title, String snippt, BitmapDescriptor icon) {
        this.latlng = latlng;
        this.title = title;
        this.snippt = snippt;
        this.icon = icon;
    }

    public MarkerInfo(LatLng latlng, String title, String snippt, BitmapDescriptor icon, Object extra) {
        this.latlng = latlng;
        this.title = title;
        this.snippt = snippt;
        this.icon = icon;
        this.extra = extra;
    }

    /**
     * Reads in exactly the order writeToParcel writes (latlng, title, snippt, icon); changing one
     * side without the other mismatches fields.
     */
    protected MarkerInfo(Parcel in) {
        latlng = in.readParcelable(LatLng.class.getClassLoader());
        title = in.readString();
        snippt = in.readString();
        icon = in.readParcelable(BitmapDescriptor.class.getClassLoader());
    }

    /**
     * Used by Parcel and Intent extras to rebuild single instances and arrays of them.
     */
    public static final Creator<MarkerInfo> CREATOR = new Creator<MarkerInfo>() {
        @Override
        public MarkerInfo createFromParcel(Parcel in) {
            return new MarkerInfo(in);
        }

        @Override
        public MarkerInfo[] newArray(int size) {
            return new MarkerInfo[size];
        }
    };

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippt() {
        return snippt;
    }

    public void setSnippt(String snippt) {
        this.snippt = snippt;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(latlng, flags);
        dest.writeString(title);
        dest.writeString(snippt);
        dest.writeParcelable(icon, flags);
    }
}
