// Stand-in for the astrology chart engine's chart JSON view (not served by any registry): the
// same view as ChartData under the name some callers import.
package astro.engine;

import org.json.JSONObject;

public class ChartDataPackage extends ChartData {

    public ChartDataPackage(JSONObject json) {
        super(json);
    }

    @Override
    public ChartDataPackage getJSONObject(String key) {
        JSONObject o = json.optJSONObject(key);
        return o == null ? null : new ChartDataPackage(o);
    }
}
