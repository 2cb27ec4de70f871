/*
 * Parcelable city record whose four fields are all strings, coordinates included; its only
 * constructor reads them from a Parcel.
 */
package com.valrato.cc.acg.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * assets/ch_cities.json 中的一个城市：名称、纬度、经度和行政等级("1" 直辖市/首都 … "4" 县级)。
 */
public class CityModel implements Parcelable {
    private String cityName;
    /**
     * Stored as text, not as a number, so callers must parse latitude and longitude before any map
     * use.
     */
    private String lat;
    private String lon;
    private String level;

    /**
     * Reads the four strings in the same order writeToParcel writes them (name, lat, lon, level),
     * so the two methods must change together.
     */
    protected CityModel(Parcel in) {
        cityName = in.readString();
        lat = in.readString();
        lon = in.readString();
        level = in.readString();
    }

    public static final Creator<CityModel> CREATOR = new Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    public String getCityName() {
        return cityName;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getLevel() {
        return level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(level);
    }
}
