package com.meizu.statsapp.v3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Start-up options a host passes to USPMultiProcessService in the "initconfig" extra of its bind
 * intent.
 */
public class InitConfig implements Parcelable {

    /**
     * When true the locally cached events are stored in plain text instead of AES-encrypted.
     */
    public boolean noEncrypt;

    public InitConfig() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; any nonzero int counts as true.
     */
    protected InitConfig(Parcel in) {
        noEncrypt = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as an int, 1 or 0, because it is read back with readInt.
        dest.writeInt(noEncrypt ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitConfig> CREATOR = new Creator<InitConfig>() {
        @Override
        public InitConfig createFromParcel(Parcel in) {
            return new InitConfig(in);
        }

        @Override
        public InitConfig[] newArray(int size) {
            return new InitConfig[size];
        }
    };
}
