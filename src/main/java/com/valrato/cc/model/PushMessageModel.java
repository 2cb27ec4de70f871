/*
 * Holds a route string and an extra-data string and carries them between Android components as a
 * Parcelable. The protected constructor reads the two strings back in the same order that
 * writeToParcel writes them, route first and then extraData, so the two methods must change
 * together.
 */
package com.valrato.cc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ===============================
 * 描    述：推送消息
 * <p/>
 * ===============================
 */
public class PushMessageModel implements Parcelable {

    private String route;
    private String extraData;

    public PushMessageModel() {
    }

    protected PushMessageModel(Parcel in) {
        route = in.readString();
        extraData = in.readString();
    }

    /**
     * Lets the framework rebuild instances from a Parcel by handing the parcel to the protected
     * constructor; newArray only allocates an array of nulls.
     */
    public static final Creator<PushMessageModel> CREATOR = new Creator<PushMessageModel>() {
        @Override
        public PushMessageModel createFromParcel(Parcel in) {
            return new PushMessageModel(in);
        }

        @Override
        public PushMessageModel[] newArray(int size) {
            return new PushMessageModel[size];
        }
    };

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(route);
        dest.writeString(extraData);
    }
}
