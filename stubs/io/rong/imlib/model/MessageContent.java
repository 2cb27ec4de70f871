// Stand-in for Rong Cloud's MessageContent (io.rong.imlib, not served by any registry): the body of a message.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
