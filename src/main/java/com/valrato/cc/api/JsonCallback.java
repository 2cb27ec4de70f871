package com.valrato.cc.api;

import android.util.Log;

import org.json.JSONObject;

/** Callback for calls whose outcome the caller ignores or only partly handles: the rest is logged. */
public class JsonCallback extends ApiCallback {

    /**
     * Does nothing, so a caller that needs the response overrides only this method.
     */
    @Override
    public void success(JSONObject response) {
    }

    @Override
    public void fail(String message) {
        Log.w("JsonCallback", "fail: " + message);
    }

    /**
     * A check message is logged like a failure and nothing else happens.
     */
    @Override
    public void check(String message) {
        Log.w("JsonCallback", "check: " + message);
    }
}
