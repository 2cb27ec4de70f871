// Stand-in for the astrology chart engine (not served by any registry): builds the chart JSON the
// app draws and lists, from birth items, a chart command and an AstroConfig-shaped config.
//
// Output: {"data": {"ct", "label", "theme": {}, "p": {"a_1": body, ..}, "hh": [cusp x12],
//   "a": [aspect], "di": {y, m, d} (charts for a date), "rdate" (return charts)}}.
// Body keys are the letter of the body (a = Sun .. y = Bot, see ChartTables.planetCodes) plus
// "_1" for the inner ring and "_2" for the outer ring. A body is {n: code, s: sign abbreviation
// ("Leo"), d: degree in sign, m: minute, mm: daily motion, h: house, r: "R" when retrograde or "",
// l: ecliptic latitude, a: ecliptic longitude, ad: declination}; a cusp is {s, d, m, a}; an aspect
// is {f: body key, t: body key, d: angle ("120"), o: distance from exact}.
package astro.engine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class Charts {

    static final int[] ASPECTS = {0, 30, 45, 60, 72, 90, 120, 135, 144, 150, 180};
    private static final String[] ORB_KEYS = {"cont", "a30t", "a45t", "sext", "a72t", "squt", "trit", "a135t", "a144t", "a150t", "oppt"};
    private static final double[] ORBS = {6, 3, 3, 3, 2, 5, 5, 3, 2, 3, 5};
    private static final String[] ADD_KEYS = {"sunAdd", "moonAdd", "mercAdd", "venuAdd", "marsAdd", "jupiAdd", "satuAdd"};
    private static final String DEFAULT_PLANETS = "Sun Moon Merc Venu Mars Jupi Satu Uran Nept Plut Asc Top Node Chir";

    private Charts() {
    }

    /** The settings of one chart config. */
    static final class Conf {
        final boolean[] body = new boolean[Astro.N];
        final boolean[] aspect = new boolean[ASPECTS.length];
        final double[] orb = ORBS.clone();
        final double[] add = new double[ADD_KEYS.length];
        boolean wholeSign;

        static Conf parse(String json, int type) {
            JSONObject o = null;
            try {
                if (json != null && !json.trim().isEmpty()) o = new JSONObject(json);
            } catch (Exception ignored) {
            }
            if (o == null) o = defaultConf(type);
            Conf c = new Conf();
            String planets = " " + o.optString("planets", DEFAULT_PLANETS) + " ";
            for (int i = 0; i < Astro.N; i++) c.body[i] = planets.contains(" " + Astro.CODES[i] + " ");
            for (int k = 0; k < ASPECTS.length; k++) {
                c.aspect[k] = "true".equals(o.optString("a" + ASPECTS[k] + "Enable"));
                c.orb[k] = o.optDouble(ORB_KEYS[k], ORBS[k]);
            }
            for (int k = 0; k < ADD_KEYS.length; k++) c.add[k] = o.optDouble(ADD_KEYS[k], 0);
            c.wholeSign = o.optInt("houseCusp") == 12;
            return c;
        }

        static Conf all() {
            Conf c = parse(null, 0);
            java.util.Arrays.fill(c.body, true);
            return c;
        }

        double orb(int k, int i, int j) {
            double extra = Math.max(i < add.length ? add[i] : 0, j < add.length ? add[j] : 0);
            return orb[k] + extra;
        }
    }

    /** Default config of a chart type, in AstroConfig.getJson's shape. */
    static JSONObject defaultConf(int type) {
        JSONObject j = new JSONObject();
        try {
            j.put("name", "默认配置");
            j.put("planets", DEFAULT_PLANETS);
            j.put("chartType", type);
            j.put("houseCusp", 0);
            for (int k = 0; k < ASPECTS.length; k++) {
                int a = ASPECTS[k];
                j.put("a" + a + "Enable", a % 60 == 0 || a == 90 ? "true" : "false");
                j.put(ORB_KEYS[k], (int) ORBS[k]);
            }
            for (String k : ADD_KEYS) j.put(k, 0.0);
        } catch (Exception ignored) {
        }
        return j;
    }

    /** The one or two rings of a chart type, and the time a return chart is cast for. */
    static final class Rings {
        Chart[] rings;
        double returnJd;
        boolean timed;
    }

    static Rings rings(Chart.Birth b1, Chart.Birth b2, int type, long time, boolean whole) {
        Rings r = new Rings();
        Chart n1 = Chart.of(b1, whole);
        double jd = Astro.julian(time);
        double bjd = b1.jd();
        r.timed = true;
        switch (type) {
            case 0:
                r.rings = new Chart[]{n1};
                r.timed = false;
                break;
            case 19:
                r.rings = new Chart[]{new Chart(jd, b1.lat, b1.lon, whole)};
                break;
            case 2:
            case 14:
            case 3:
            case 15: {
                double rate = type == 2 || type == 14 ? 365.2422 : 27.321582;
                Chart p = new Chart(bjd + (jd - bjd) / rate, b1.lat, b1.lon, whole);
                r.rings = type == 2 || type == 3 ? new Chart[]{n1, p} : new Chart[]{p};
                break;
            }
            case 11:
            case 18: {
                Chart p = Chart.of(b1, whole);
                double arc = Astro.diff(Astro.sunLon(bjd + (jd - bjd) / 365.2422), n1.lon[0]);
                for (int i = 0; i < Astro.N; i++) p.lon[i] = Astro.norm(p.lon[i] + arc);
                p.setAngles(p.lon[10], p.lon[11]);
                r.rings = type == 11 ? new Chart[]{n1, p} : new Chart[]{p};
                break;
            }
            case 5:
            case 17:
            case 4:
            case 16: {
                boolean moon = type == 5 || type == 17;
                double start = moon ? jd - 27.4 : Astro.julian(year(time), 1, 1) - 2;
                r.returnJd = Astro.findLongitude(moon ? 1 : 0, n1.lon[moon ? 1 : 0], start, moon ? 27.5 : 370);
                Chart p = new Chart(r.returnJd, b1.lat, b1.lon, whole);
                r.rings = type == 5 || type == 4 ? new Chart[]{n1, p} : new Chart[]{p};
                break;
            }
            case 7:
                if (b2 != null) {
                    Chart n2 = Chart.of(b2, whole);
                    Chart c = Chart.of(b1, whole);
                    for (int i = 0; i < Astro.N; i++) c.lon[i] = mid(n1.lon[i], n2.lon[i]);
                    c.setAngles(c.lon[10], c.lon[11]);
                    r.rings = new Chart[]{c};
                    r.timed = false;
                    break;
                }
                // fall through
            case 8:
                if (b2 != null) {
                    double lonMid = mid(b1.lon, b2.lon);
                    r.rings = new Chart[]{new Chart((bjd + b2.jd()) / 2, (b1.lat + b2.lat) / 2,
                            lonMid > 180 ? lonMid - 360 : lonMid, whole)};
                    r.timed = false;
                    break;
                }
                // fall through
            default:
                if (b2 != null) {
                    r.rings = new Chart[]{n1, Chart.of(b2, whole)};
                    r.timed = false;
                } else {
                    r.rings = type == 6 ? new Chart[]{n1} : new Chart[]{n1, new Chart(jd, b1.lat, b1.lon, whole)};
                    r.timed = type != 6;
                }
                break;
        }
        return r;
    }

    private static double mid(double a, double b) {
        return Astro.norm(a + Astro.diff(b, a) / 2);
    }

    static int year(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR);
    }

    /** Longitude pairs of two rings (or one ring with itself) that form an enabled aspect. */
    static JSONArray aspects(Chart c1, Chart c2, Conf conf) {
        JSONArray out = new JSONArray();
        boolean same = c2 == null;
        Chart other = same ? c1 : c2;
        for (int i = 0; i < Astro.N; i++) {
            if (!conf.body[i]) continue;
            for (int j = same ? i + 1 : 0; j < Astro.N; j++) {
                if (!conf.body[j] || same && derived(i, j)) continue;
                double sep = Math.abs(Astro.diff(c1.lon[i], other.lon[j]));
                for (int k = 0; k < ASPECTS.length; k++) {
                    double off = Math.abs(sep - ASPECTS[k]);
                    if (conf.aspect[k] && off <= conf.orb(k, i, j)) {
                        JSONObject a = new JSONObject();
                        try {
                            a.put("f", key(i, 1));
                            a.put("t", key(j, same ? 1 : 2));
                            a.put("d", String.valueOf(ASPECTS[k]));
                            a.put("o", String.format(Locale.US, "%.2f", off));
                        } catch (Exception ignored) {
                        }
                        out.put(a);
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** Pairs fixed by definition (angles among themselves, the two nodes). */
    static boolean derived(int i, int j) {
        boolean ai = i == 10 || i == 11 || i >= 20, aj = j == 10 || j == 11 || j >= 20;
        return ai && aj || (i == 12 || i == 13) && (j == 12 || j == 13);
    }

    static String key(int body, int ring) {
        return (char) ('a' + body) + "_" + ring;
    }

    static JSONObject body(Chart c, int i, Chart houses) {
        JSONObject o = new JSONObject();
        double l = c.lon[i];
        int deg = (int) (l % 30);
        try {
            o.put("n", Astro.CODES[i]);
            o.put("s", Astro.SIGN_ABBR[Astro.signOf(l)]);
            o.put("d", String.valueOf(deg));
            o.put("m", String.valueOf((int) ((l % 30 - deg) * 60)));
            o.put("mm", String.format(Locale.US, "%.4f", c.speed[i]));
            o.put("h", String.valueOf(houses.house(l)));
            o.put("r", c.speed[i] < 0 && i != 12 && i != 13 ? "R" : "");
            o.put("l", String.format(Locale.US, "%.2f", c.blat[i]));
            o.put("a", String.format(Locale.US, "%.4f", l));
            o.put("ad", String.format(Locale.US, "%.2f", c.declination(i)));
        } catch (Exception ignored) {
        }
        return o;
    }

    static JSONArray cusps(Chart c) {
        JSONArray hh = new JSONArray();
        for (int i = 0; i < 12; i++) {
            double l = c.cusps[i];
            int deg = (int) (l % 30);
            JSONObject o = new JSONObject();
            try {
                o.put("s", Astro.SIGN_ABBR[Astro.signOf(l)]);
                o.put("d", String.valueOf(deg));
                o.put("m", String.valueOf((int) ((l % 30 - deg) * 60)));
                o.put("a", String.format(Locale.US, "%.4f", l));
            } catch (Exception ignored) {
            }
            hh.put(o);
        }
        return hh;
    }

    /** The whole chart JSON of a command; all = every body whatever the config lists. */
    static String build(String item1, String item2, String confJson, String cmdText, boolean all) {
        Chart.Birth b1 = Chart.Birth.parse(item1);
        if (b1 == null) return null;
        Chart.Birth b2 = Chart.Birth.parse(item2);
        ChartConfig cmd = new ChartConfig(cmdText);
        int type = cmd.chartType;
        long time = cmd.date != null ? cmd.date.getTime() : System.currentTimeMillis();
        Conf conf = Conf.parse(confJson, type);
        if (all) java.util.Arrays.fill(conf.body, true);
        Rings r = rings(b1, b2, type, time, conf.wholeSign);
        Chart houses = r.rings[0];
        JSONObject data = new JSONObject();
        try {
            data.put("ct", type);
            String label = b1.name + (b2 != null && r.rings.length > 1 && !r.timed ? "与" + b2.name : "")
                    + " " + ChartTables.typeName(type);
            data.put("label", label.trim());
            data.put("theme", new JSONObject());
            JSONObject p = new JSONObject();
            for (int ring = 0; ring < r.rings.length; ring++) {
                for (int i = 0; i < Astro.N; i++) {
                    if (conf.body[i]) p.put(key(i, ring + 1), body(r.rings[ring], i, houses));
                }
            }
            data.put("p", p);
            data.put("hh", cusps(houses));
            data.put("a", aspects(houses, r.rings.length > 1 ? r.rings[1] : null, conf));
            if (r.timed) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time);
                JSONObject di = new JSONObject();
                di.put("y", c.get(Calendar.YEAR));
                di.put("m", c.get(Calendar.MONTH) + 1);
                di.put("d", c.get(Calendar.DAY_OF_MONTH));
                data.put("di", di);
            }
            if (r.returnJd > 0) {
                data.put("rdate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Astro.millis(r.returnJd)));
            }
            return new JSONObject().put("data", data).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
