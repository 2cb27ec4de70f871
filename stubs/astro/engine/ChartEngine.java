// Stand-in for the astrology chart engine's calculator (not served by any registry). Every
// answer is computed from the birth items passed in (the app's Item3.toJson text, with the
// astrocmd " -qb month day year hh:mm ST|DT zone x y"); the astronomy approximations are stated in
// Astro.java, the chart JSON shape in Charts.java and the Chinese calendar methods in Chinese.java.
package astro.engine;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChartEngine {

    // The app's names for the bodies (MapPositionModel's fields; MyMapView scores by "Ven", "Sun", ...).
    private static final String[] ACG_KEYS = {"Sun", "Moo", "Mer", "Ven", "Mar", "Jup", "Sat", "Ura", "Nep", "Plu",
            "Nod"};

    // ---- items and labels ----------------------------------------------------------------------

    /** The item with its computed sun, moon and ascendant signs and default icon ("sys://leo"). */
    public static String createItem(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        if (b == null) return null;
        try {
            JSONObject o = new JSONObject(itemJson);
            DocLabel d = Readings.doc(b);
            o.put("sun", d.getString("sun"));
            o.put("moon", d.getString("moon"));
            o.put("h1", d.getString("h1"));
            o.put("iconUrl", "sys://" + d.getString("sun").toLowerCase(Locale.US));
            return o.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sign labels of an item: sun, moon, h1 (ascendant), astro_icon, abbr_sign3 ("日狮月蟹升蝎"),
     * abbr_sign4 (with ascendant), abbr_sign5 (without) and total_summary.
     */
    public static DocLabel getDoc(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        return b == null ? null : Readings.doc(b);
    }

    /** One label of getDoc under its key; "group^key" asks for key. Null when there is none. */
    public static DocLabel getDocLabel(String itemJson, String key) {
        DocLabel doc = getDoc(itemJson);
        if (doc == null || key == null) return null;
        String k = key.substring(key.lastIndexOf('^') + 1);
        return doc.has(k) ? new DocLabel().set(k, doc.get(k)) : null;
    }

    /** Page of a tag: "/tag/detail?code=..&sex=..&name=..". */
    public static String getTagUrl(String code, String sex, String name) {
        return "/tag/detail?code=" + enc(code) + "&sex=" + enc(sex) + "&name=" + enc(name);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ---- charts --------------------------------------------------------------------------------

    /** Default config of a chart type (the JSON shape of AstroConfig.getJson). */
    public static String getDefaultConf(int chartType) {
        return Charts.defaultConf(chartType).toString();
    }

    /** Chart JSON for a command (see ChartConfig) with the bodies and aspects the config enables. */
    public static String getChart(String item1, String item2, String conf, String cmd) {
        return Charts.build(item1, item2, conf, cmd, false);
    }

    /** The same chart with all 25 bodies, for the detail tables. */
    public static String getFullNatalChart(String item1, String item2, String conf, String cmd) {
        return Charts.build(item1, item2, conf, cmd, true);
    }

    /**
     * Astrocartography lines of the planets for a birth moment (hour in the zone of the astrocmd,
     * hours west): per planet {nad_x: longitude where it culminates, zen_y: its declination (the
     * latitude of its zenith point), h: the inclination parameter of its rising/setting curve
     * (lat = atan(tan h * cos(lng - nad_x))), d: its ecliptic longitude}, all rounded to degrees.
     * The place does not change the lines; it is accepted for the caller's signature.
     */
    public static String getACG(int year, int month, int day, int hour, int minute, double timezone, String x, String y) {
        double jd = Astro.julian(year, month, day + (hour + minute / 60.0 + timezone) / 24.0);
        double gmst = Astro.gmst(jd), eps = Astro.obliquity(jd);
        JSONObject out = new JSONObject();
        try {
            for (int k = 0; k < ACG_KEYS.length; k++) {
                double[] p = Astro.body(k < 10 ? k : 12, jd);
                double ra = Astro.rightAscension(p[0], p[1], eps), dec = Astro.declination(p[0], p[1], eps);
                double mc = Astro.diff(ra - gmst, 0);
                double h = dec >= 0 ? dec - 90 : dec + 90;
                out.put(ACG_KEYS[k], new JSONObject().put("nad_x", (int) Math.round(mc)).put("zen_y", (int) Math.round(dec))
                        .put("h", (int) Math.round(h)).put("d", (int) Math.round(p[0]) % 360));
            }
        } catch (Exception ignored) {
        }
        return out.toString();
    }

    /**
     * Chart JSON of an astro dice throw: planet 0..11 (Sun..Pluto, North Node, South Node) in sign
     * 0..11 and house 0..11, drawn with whole-sign houses.
     */
    public static Object getDiceChart(int planet, int sign, int house) {
        int body = planet < 10 ? planet : planet == 10 ? 12 : 13;
        int first = ((sign - house) % 12 + 12) % 12;
        Chart c = new Chart(Astro.julian(System.currentTimeMillis()), 0, 0, true);
        for (int i = 0; i < Astro.N; i++) {
            c.speed[i] = 0;
            c.blat[i] = 0;
        }
        c.lon[body] = sign * 30 + 15;
        c.setAngles(first * 30, first * 30 + 270);
        try {
            JSONObject p = new JSONObject().put(Charts.key(body, 1), Charts.body(c, body, c));
            JSONObject data = new JSONObject().put("ct", 0).put("label", "骰子").put("theme", new JSONObject())
                    .put("p", p).put("hh", Charts.cusps(c)).put("a", new org.json.JSONArray());
            return new JSONObject().put("data", data).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    // ---- readings ------------------------------------------------------------------------------

    /** Interpretations: type 1002 = nine natal tags; a chart type = the aspects of that chart. */
    public static List<TrendItem> getInterp(String item1, String item2, int type, long time) {
        Chart.Birth b1 = Chart.Birth.parse(item1);
        if (b1 == null) return new ArrayList<>();
        return Readings.interp(b1, Chart.Birth.parse(item2), type, time);
    }

    /** Reading period of a chart type: 1 week, 2 month, 3 year, -1 none. */
    public static int getTrendType(int chartType) {
        return Readings.trendType(chartType);
    }

    /** Transits to the first item's chart active in the day (1), month (2) or year (3) of time. */
    public static List<TrendItem> getTrend(String item1, String item2, int type, long time) {
        Chart.Birth b = Chart.Birth.parse(item1);
        if (b == null) return new ArrayList<>();
        return Readings.trend(b, type, time <= 0 ? System.currentTimeMillis() : time);
    }

    /** Synastry score JSON: {ver, name_1, name_2, totalScore, list: [{title, score, count, content}]}. */
    public static String getScore(String item1, String item2, String conf) {
        Chart.Birth b1 = Chart.Birth.parse(item1), b2 = Chart.Birth.parse(item2);
        if (b1 == null || b2 == null) return "{}";
        return Readings.score(b1, b2);
    }

    // ---- Chinese methods -----------------------------------------------------------------------

    /** Eight characters: ssinfo (ten gods), ratio (x0..x4 = 金木水火土 percent), label, comment. */
    public static DocLabel getBazi(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        return b == null ? null : Chinese.bazi(b);
    }

    public static String getBaziPro(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        return b == null ? null : Chinese.baziPro(b);
    }

    /** Zi Wei: gj {name, summary} of the life palace and list [{cat, zt, code}] of the 12 palaces. */
    public static DocLabel getZiWei(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        return b == null ? null : Chinese.ziwei(b);
    }

    public static String getZiWeiPro(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        return b == null ? null : Chinese.ziweiPro(b);
    }

    /** Lunar mansion of the birthday: row, result.bd1 [lunar month, day], name, texts and codes. */
    public static DocLabel getX27(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        return b == null ? null : Chinese.x27(b);
    }

    /** Life numbers of the birth date (digit sums): ln, tfn, xtn, kqn, qn, xn, bdn, bd and texts. */
    public static DocLabel getLifenum(String itemJson) {
        Chart.Birth b = Chart.Birth.parse(itemJson);
        return b == null ? null : Chinese.lifeNumber(b);
    }

    /** Solar and lunar birth time text of a bazi / ziwei / x27 result; "" for none. */
    public static String getTimeLabel(DocLabel doc) {
        String s = doc == null ? null : doc.getString("timeLabel");
        return s == null ? "" : s;
    }
}
