// Stand-in for a JSON parsing library the app carries outside its sources (not served by any
// registry): parses JSON text into records, lists and plain values.
package ext.shared.common.json.text.parse.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

public class JsonValueParser {

    /** An object gives a JsonRecord, an array a List, a string/number/boolean itself, null or bad text null. */
    public static Object parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return wrap(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            return null;
        }
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonRecord((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(wrap(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
