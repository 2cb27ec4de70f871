// Stand-in for the astrology chart engine's interpretation item (not served by any registry):
// one tag or one aspect reading, with the period it is active in for fortune trends.
package astro.engine;

import java.net.URLEncoder;

public class TrendItem {

    public String title;
    public String subtitle;
    public String content;
    public String name;
    public String type;
    public String key;
    public String tagKey;
    public String code;
    public String tagCode;
    public String value;
    public String summary;
    /** Start and end of the active period in milliseconds (0 when not a trend). */
    public long start, end;
    /** Start and end labels such as "今天开始" / "5月3日开始" and "5月9日结束". */
    public String startTime, endTime;

    /** Which reading page shows this item (the chart type or trend period it came from). */
    public String urlKey;

    public String getStartTime() {
        return startTime;
    }

    /** Page of this reading: "/trend/detail?key=..&code=..&start=..&end=..". */
    public String toUrl() {
        return toUrl(urlKey);
    }

    public String toUrl(String key) {
        try {
            return "/trend/detail?key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                    + "&code=" + URLEncoder.encode(code == null ? "" : code, "UTF-8") + "&start=" + start + "&end=" + end;
        } catch (Exception e) {
            return "/trend/detail?key=" + key + "&code=" + code;
        }
    }

    @Override
    public String toString() {
        return title + (startTime == null ? "" : " " + startTime);
    }
}
