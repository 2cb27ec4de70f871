// Stand-in for the astrology chart engine's chart renderer (not served by any registry): draws a
// plain wheel from the chart JSON of Charts.java - outer circle, 12 sign sectors with their
// characters, house cusp lines, the bodies of ring 1 (inside) and ring 2 (outside) as the first
// character of their Chinese label, and aspect lines - with a tap tip on every body.
package astro.engine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartLayout {

    public int width = 430, height = 432, centerX, centerY, topOffset, corner;

    private static final String[][] THEMES = {
            {"333333", "999999", "f5f5f5", "333333"}, {"3dd1e0", "b0e8ee", "f0fbfc", "1a6f78"},
            {"7b61ff", "cfc6ff", "f6f4ff", "3f2f99"}, {"ff7a59", "ffd0c2", "fff6f3", "a8432a"},
            {"2e9e5b", "b9e4ca", "f2fbf6", "1d6b3c"}, {"e0b030", "f2dfa8", "fffbef", "8a6a12"}};
    private static final String[] ASPECT_COLORS = {"e0b030", "2e9e5b", "ff3b30", "3d7be0", "ff3b30"};

    private double cx, cy, radius, asc;

    /** Chart text centred on x. */
    public void tc(ChartDrawer d, String id, String text, int x, int y, String size, String color) {
        d.text(text, x, y, parse(size, 12), color, 0);
    }

    /** Chart text starting at x. */
    public void tl(ChartDrawer d, String id, String text, int x, int y, String size, String color) {
        d.text(text, x, y, parse(size, 12), color, -1);
    }

    private static double parse(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return def;
        }
    }

    private double x(double lon, double r) {
        return cx + r * Math.cos((180 + lon - asc) * Astro.D2R);
    }

    private double y(double lon, double r) {
        return cy - r * Math.sin((180 + lon - asc) * Astro.D2R);
    }

    /** Draws the chart; tips adds a tap tip for every body. */
    public void astrolog(ChartDrawer d, ChartData data, boolean tips) {
        if (data == null) return;
        if (!data.containsKey("p") && data.getJSONObject("data") != null) data = data.getJSONObject("data");
        int cat = 2;
        ChartData theme = data.getJSONObject("theme");
        if (theme != null) cat = Math.max(1, Math.min(6, (int) parse(theme.getString("cat"), 2)));
        String[] c = THEMES[cat - 1];
        int h = height > 0 ? height : width;
        cx = centerX != 0 ? centerX : width / 2.0;
        cy = centerY != 0 ? centerY : h / 2.0 + topOffset;
        radius = Math.min(width, h) / 2.0 - 10;
        JSONArray hh = data.getJSONArray("hh");
        asc = hh != null && hh.optJSONObject(0) != null ? hh.optJSONObject(0).optDouble("a", 0) : 0;

        double rSign = radius * 0.86, rHouse = radius * 0.70, rAspect = radius * 0.46;
        d.circle(cx, cy, radius, c[2], 1, true);
        d.circle(cx, cy, radius, c[0], 1.5, false);
        d.circle(cx, cy, rSign, c[0], 1, false);
        d.circle(cx, cy, rHouse, c[1], 1, false);
        d.circle(cx, cy, rAspect, c[1], 1, false);
        for (int s = 0; s < 12; s++) {
            double l = s * 30;
            d.line(x(l, rSign), y(l, rSign), x(l, radius), y(l, radius), c[0], 1);
            d.text(String.valueOf(Astro.SIGN_SHORT.charAt(s)), x(l + 15, (radius + rSign) / 2), y(l + 15, (radius + rSign) / 2) + 5,
                    radius * 0.08, c[3], 0);
        }
        if (hh != null) {
            for (int i = 0; i < hh.length(); i++) {
                JSONObject cusp = hh.optJSONObject(i);
                if (cusp == null) continue;
                double l = cusp.optDouble("a", 0);
                d.line(x(l, rAspect), y(l, rAspect), x(l, rSign), y(l, rSign), c[1], i % 3 == 0 ? 1.6 : 0.8);
                double next = hh.optJSONObject((i + 1) % hh.length()) == null ? l + 30 : hh.optJSONObject((i + 1) % hh.length()).optDouble("a", l + 30);
                double midL = l + Astro.norm(next - l) / 2;
                d.text(String.valueOf(i + 1), x(midL, rAspect + 8), y(midL, rAspect + 8) + 3, radius * 0.045, c[1], 0);
            }
        }

        ChartData p = data.getJSONObject("p");
        List<String> keys = new ArrayList<>();
        if (p != null) {
            for (Iterator<String> it = p.json.keys(); it.hasNext(); ) keys.add(it.next());
        }
        JSONArray aspects = data.getJSONArray("a");
        if (aspects != null && p != null) {
            for (int i = 0; i < aspects.length(); i++) {
                JSONObject a = aspects.optJSONObject(i);
                if (a == null) continue;
                ChartData f = p.getJSONObject(a.optString("f")), t = p.getJSONObject(a.optString("t"));
                if (f == null || t == null) continue;
                int k = java.util.Arrays.asList("0", "60", "90", "120", "180").indexOf(a.optString("d"));
                double lf = f.getDouble("a"), lt = t.getDouble("a");
                d.line(x(lf, rAspect), y(lf, rAspect), x(lt, rAspect), y(lt, rAspect), k < 0 ? "bbbbbb" : ASPECT_COLORS[k], 0.8);
            }
        }
        for (int ring = 1; ring <= 2; ring++) {
            double r = ring == 1 ? (rAspect + rHouse) / 2 : (rHouse + rSign) / 2;
            List<double[]> placed = new ArrayList<>();
            for (String key : keys) {
                if (!key.endsWith("_" + ring)) continue;
                ChartData b = p.getJSONObject(key);
                double l = b.getDouble("a"), shown = l;
                for (double[] o : placed) {
                    if (Math.abs(Astro.diff(shown, o[0])) < 7) shown = o[0] + 7;
                }
                placed.add(new double[]{shown});
                int idx = key.charAt(0) - 'a';
                String label = idx >= 0 && idx < Astro.N ? Astro.LABELS[idx] : b.getString("n");
                double px = x(shown, r), py = y(shown, r);
                d.line(x(l, rSign), y(l, rSign), x(l, rSign - 4), y(l, rSign - 4), c[0], 1);
                d.text(label.substring(0, 1), px, py + radius * 0.03, radius * 0.075, ring == 1 ? c[3] : c[0], 0);
                if (tips) {
                    d.addTip(px, py, radius * 0.06, label + " " + Astro.SIGN_CN[Astro.signOf(l)] + " "
                            + b.getString("d") + "°" + b.getString("m") + "' 第" + b.getString("h") + "宫" + ("R".equals(b.getString("r")) ? " 逆行" : ""));
                }
            }
        }
        String label = data.getString("label");
        if (label != null) d.text(label, cx, topOffset + 12, radius * 0.06, c[3], 0);
    }
}
