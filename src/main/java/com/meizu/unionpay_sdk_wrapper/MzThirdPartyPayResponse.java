/*
 * Wraps an IMzThirdPartPayResponse so it can travel inside an Intent as a Parcelable.
 * writeToParcel puts only the callback's binder into the parcel, and the Parcel constructor turns
 * it back into a callable interface through Stub.asInterface. onResult and onError forward to that
 * interface. They print and swallow any RemoteException, so callers never see a failed remote
 * call.
 */
package com.meizu.unionpay_sdk_wrapper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class MzThirdPartyPayResponse implements Parcelable {

    public static final Creator<MzThirdPartyPayResponse> CREATOR =
            new Creator<MzThirdPartyPayResponse>() {
                @Override
                public MzThirdPartyPayResponse createFromParcel(Parcel in) {
                    return new MzThirdPartyPayResponse(in);
                }

                @Override
                public MzThirdPartyPayResponse[] newArray(int size) {
                    return new MzThirdPartyPayResponse[size];
                }
            };

    private IMzThirdPartPayResponse mResponse;

    public MzThirdPartyPayResponse(IMzThirdPartPayResponse response) {
        mResponse = response;
    }

    protected MzThirdPartyPayResponse(Parcel in) {
        // The binder read here is the one writeToParcel wrote: across processes this yields a
        // Proxy, and within one process the original Stub.
        mResponse = IMzThirdPartPayResponse.Stub.asInterface(in.readStrongBinder());
    }

    public void onResult(Bundle result) {
        try {
            mResponse.onResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onError(int errorCode, String errorMessage) {
        try {
            mResponse.onError(errorCode,errorMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IBinder obj = mResponse.asBinder();
        dest.writeStrongBinder(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
