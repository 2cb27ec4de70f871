// Stand-in for the astrology chart engine's chart JSON view (not served by any registry; the
// obfuscated b.a.a.a.f_2 is the same class): a lenient view over an org.json object where a
// missing key reads as null / 0 instead of throwing. Nested objects share the same storage.
package astro.engine;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartData {

    protected final JSONObject json;

    public ChartData(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public ChartData getJSONObject(String key) {
        JSONObject o = json.optJSONObject(key);
        return o == null ? null : new ChartData(o);
    }

    JSONArray getJSONArray(String key) {
        return json.optJSONArray(key);
    }

    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    double getDouble(String key) {
        return json.optDouble(key, 0);
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
