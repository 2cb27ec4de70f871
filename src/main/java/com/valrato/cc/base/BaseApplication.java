package com.valrato.cc.base;

import android.app.Application;
import android.content.Context;

import com.valrato.cc.cecehelper.RongIMHelper;

/**
 * The app's Application: keeps the application context for code that has no other context
 * (notifications, broadcasts, location).
 */
public class BaseApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, because AudioPlayer reads this context when its class
        // loads.
        appContext = getApplicationContext();
        RongIMHelper.RongIMClientInit(appContext);
    }
}
