package com.valrato.cc.share;

import android.app.Activity;

/** The share builder under the name some screens use; same as {@link ShareBuilder}. */
public class ShareUtil extends ShareBuilder {

    public ShareUtil(Activity activity) {
        super(activity);
    }
}
