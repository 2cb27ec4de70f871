/*
 * Holds one event as a string-keyed map that callers fill through chained add calls and read with
 * get. toJson wraps the map in a JSONObject; fromJson parses that text back, with toMap and unwrap
 * calling each other to turn nested JSON objects and arrays into maps and lists. Across processes
 * the map goes through Parcel writeMap and readHashMap, so each value must be a type Parcel can
 * write.
 */
package com.meizu.statsapp.v3.lib.plugin.payload;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One event as key/value pairs; it is stored and sent as its JSON text (toString).
 */
public class TrackerPayload implements Parcelable {

    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_PAGE = "page";
    public static final String KEY_SESSION_ID = "sid";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TIME = "ts";
    public static final String KEY_PROPERTIES = "value";

    private HashMap<String, Object> payload;

    public TrackerPayload() {
        payload = new HashMap<String, Object>();
    }

    /**
     * Null keys and values are skipped, so an absent value never reaches the JSON as null.
     */
    public TrackerPayload add(String key, Object value) {
        if (key != null && value != null) {
            payload.put(key, value);
        }
        return this;
    }

    public Object get(String key) {
        return payload.get(key);
    }

    public JSONObject toJson() {
        // JSONObject wraps nested maps and lists as well, such as the properties map stored under
        // "value".
        return new JSONObject(payload);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Rebuilds a payload from its JSON text; nested objects and arrays come back as maps and
     * lists.
     */
    public static TrackerPayload fromJson(String json) throws JSONException {
        TrackerPayload result = new TrackerPayload();
        // The map of the new payload starts empty, so the result holds exactly the parsed keys.
        result.payload.putAll(toMap(new JSONObject(json)));
        return result;
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(object.get(key)));
        }
        return map;
    }

    private static Object unwrap(Object value) throws JSONException {
        // Example: {"value":{"k":[1,{"a":2}]}} comes back as a map whose "value" is a map, whose
        // "k" is a list holding 1 and a map with a=2.
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        // Strings, numbers, booleans and JSONObject.NULL are returned as they are.
        return value;
    }

    protected TrackerPayload(Parcel in) {
        // Uses this class's loader, so the map's values are rebuilt from the same loader that
        // loaded the payload class.
        payload = in.readHashMap(TrackerPayload.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackerPayload> CREATOR = new Creator<TrackerPayload>() {
        @Override
        public TrackerPayload createFromParcel(Parcel in) {
            return new TrackerPayload(in);
        }

        @Override
        public TrackerPayload[] newArray(int size) {
            return new TrackerPayload[size];
        }
    };
}
