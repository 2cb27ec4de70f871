package com.valrato.cc.api;

import android.content.Context;

/** Usage events (event name plus one optional key/value), recorded by the backend's "event" call. */
public class Analytics {

    public static void sendEvent(Context context, String event, String key, String value) {
        // Null key and value are left out of the form by post, so the server sees only the fields
        // given.
        ApiClient.getInstance().post("event", new JsonCallback(), "event", event, "key", key, "value", value);
    }

    public static void sendEventEmptyBody(Context context, String event) {
        // Sends only the "event" field.
        sendEvent(context, event, null, null);
    }
}
