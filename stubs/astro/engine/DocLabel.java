// Stand-in for the astrology chart engine's script value object (not served by any registry; the
// obfuscated b.a.a.b.a.a.a.f_2 is the same class and b.a.a.b.a.a.a.a_2.parse is DocLabel.parse):
// an ordered key/value map whose values are String, Integer, Double, Boolean, DocLabel or
// DocArray, as the engine's calculators build them.
package astro.engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocLabel {

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    /** Parses JSON text into DocLabel / DocArray / Integer / Double / String / Boolean values. */
    public static Object parse(String json) {
        try {
            return convert(new JSONTokener(json).nextValue());
        } catch (Exception e) {
            return null;
        }
    }

    static Object convert(Object o) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            DocLabel d = new DocLabel();
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                d.set(k, convert(j.opt(k)));
            }
            return d;
        }
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            DocArray b = new DocArray();
            for (int i = 0; i < a.length(); i++) b.add(convert(a.opt(i)));
            return b;
        }
        if (o instanceof Long && (Long) o >= Integer.MIN_VALUE && (Long) o <= Integer.MAX_VALUE) {
            return ((Long) o).intValue();
        }
        return o == JSONObject.NULL ? null : o;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public DocLabel getObject(String key) {
        Object v = values.get(key);
        return v instanceof DocLabel ? (DocLabel) v : null;
    }

    public DocArray getArray(String key) {
        Object v = values.get(key);
        return v instanceof DocArray ? (DocArray) v : null;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public DocLabel set(String key, Object value) {
        values.put(key, value);
        return this;
    }

    JSONObject toJson() {
        JSONObject j = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = e.getValue();
                j.put(e.getKey(), v instanceof DocLabel ? ((DocLabel) v).toJson()
                        : v instanceof DocArray ? ((DocArray) v).toJson() : v);
            }
        } catch (Exception ignored) {
        }
        return j;
    }

    String toJsonString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
