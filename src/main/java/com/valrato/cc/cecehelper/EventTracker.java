package com.valrato.cc.cecehelper;

import android.content.Context;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.util.LogUtil;

/**
 * Records what the user taps: each event goes to the backend's usage statistics (Analytics).
 */
public class EventTracker {

    private static EventTracker instance;
    /**
     * Holds only the application context, so the singleton keeps no screen alive.
     */
    private Context context;

    public static EventTracker getInstance() {
        if (instance == null) instance = new EventTracker();
        return instance;
    }

    public static EventTracker getInstance(Context context) {
        EventTracker tracker = getInstance();
        // A null context keeps the context set before.
        if (context != null) tracker.context = context.getApplicationContext();
        return tracker;
    }

    public void addUserEvent(String event) {
        LogUtil.d("EventTracker", event);
        Analytics.sendEvent(context(), event, null, null);
    }

    /** An event with one value, e.g. the price of the item bought. */
    public void addUserEvent(String event, Object value) {
        LogUtil.d("EventTracker", event + " " + value);
        // String.valueOf turns a null value into "null".
        Analytics.sendEvent(context(), event, "value", String.valueOf(value));
    }

    public void setUserEvent(String event) {
        addUserEvent(event);
    }

    private Context context() {
        // Falls back to the application context when no context was ever given.
        return context != null ? context : BaseApplication.appContext;
    }
}
