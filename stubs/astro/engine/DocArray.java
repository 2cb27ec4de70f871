// Stand-in for the astrology chart engine's script array value (not served by any registry; the
// obfuscated b.a.a.b.a.a.a.b_2 is the same class): a list of the values DocLabel holds.
package astro.engine;

import org.json.JSONArray;

import java.util.ArrayList;

public class DocArray extends ArrayList<Object> {

    static DocArray of(Object... items) {
        DocArray a = new DocArray();
        for (Object o : items) a.add(o);
        return a;
    }

    public int length() {
        return size();
    }

    public DocLabel getObject(int index) {
        Object v = get(index);
        return v instanceof DocLabel ? (DocLabel) v : null;
    }

    public DocArray getArray(int index) {
        Object v = get(index);
        return v instanceof DocArray ? (DocArray) v : null;
    }

    public String getString(int index) {
        Object v = get(index);
        return v == null ? null : String.valueOf(v);
    }

    JSONArray toJson() {
        JSONArray a = new JSONArray();
        for (Object v : this) {
            a.put(v instanceof DocLabel ? ((DocLabel) v).toJson() : v instanceof DocArray ? ((DocArray) v).toJson() : v);
        }
        return a;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
