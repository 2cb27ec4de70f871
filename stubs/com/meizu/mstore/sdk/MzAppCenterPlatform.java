// Stand-in for Meizu's app-store SDK entry MzAppCenterPlatform (not served by any registry): the
// Kotlin companion's init only records the app key; no store service is reached, so nothing is
// available or paid through it.
package com.meizu.mstore.sdk;

import android.app.Application;
import android.util.Log;

public class MzAppCenterPlatform {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private String appKey;

        private Companion() {
        }

        public void init(Application application, String appKey) {
            this.appKey = appKey;
            Log.i("MzAppCenterPlatform", "store SDK not available; app key " + appKey + " recorded");
        }
    }
}
