// Stand-in for the astrology chart engine's chart JSON view (not served by any registry): the
// same view as ChartData under the name some callers import.
package astro.engine;

import org.json.JSONObject;

public class ChartJson extends ChartData {

    public ChartJson(JSONObject json) {
        super(json);
    }

    @Override
    public ChartJson getJSONObject(String key) {
        JSONObject o = json.optJSONObject(key);
        return o == null ? null : new ChartJson(o);
    }
}
