// Stand-in for a JSON parsing library the app carries outside its sources (not served by any
// registry): one parsed JSON object.
package ext.shared.common.json.text.parse.core;

import org.json.JSONObject;

public class JsonRecord {

    private final JSONObject object;

    JsonRecord(JSONObject object) {
        this.object = object;
    }

    public boolean has(String key) {
        return object.has(key) && !object.isNull(key);
    }

    /** The value (records and lists wrapped as by JsonValueParser), null when absent. */
    public Object get(String key) {
        return JsonValueParser.wrap(object.opt(key));
    }

    public String getString(String key) {
        return has(key) ? object.optString(key) : null;
    }

    /** A number (or number text) as int; def when absent or not a number. */
    public int getInt(String key, int def) {
        if (!has(key)) {
            return def;
        }
        double d = object.optDouble(key, Double.NaN);
        return Double.isNaN(d) ? def : (int) d;
    }
}
