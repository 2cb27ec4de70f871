/*
 * Carries one HTTP status and body as a Parcelable. writeToParcel writes the code and then the
 * body, and the Parcel constructor reads them back in that same order; a null body survives the
 * round trip because Parcel strings may be null.
 */
package com.meizu.statsapp.v3.lib.plugin.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HTTP status and body of one request; the body is null when nothing was read.
 */
public class NetResponse implements Parcelable {
    private int responseCode;
    private String responseBody;

    public NetResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        return "NetResponse{code=" + responseCode + ", body=" + responseBody + "}";
    }

    /**
     * The read order must match writeToParcel: the int code first, then the string.
     */
    protected NetResponse(Parcel in) {
        responseCode = in.readInt();
        responseBody = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseCode);
        dest.writeString(responseBody);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetResponse> CREATOR = new Creator<NetResponse>() {
        @Override
        public NetResponse createFromParcel(Parcel in) {
            return new NetResponse(in);
        }

        @Override
        public NetResponse[] newArray(int size) {
            return new NetResponse[size];
        }
    };
}
