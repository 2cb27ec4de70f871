// Stand-in for the astrology chart engine's classical (traditional) part (not served by any
// registry). For the seven classical planets of the command's chart it works out the essential
// dignities (domicile, exaltation, Dorothean triplicity, Egyptian terms, Chaldean faces,
// detriment, fall) with Lilly's points, sect, combustion, the main Arabic parts and conjunctions
// with bright fixed stars (J2000 longitudes plus precession).
//
// Output: {"data": [{n, h, s, d, mm, r, score, ben, yao, shi, luo, jie, xian, zs, dx, ds,
//   san: [3 rulers], zhu: [dignities], sheng: [debilities]}], "tehui": [{name, text}],
//   "albd": [{name, s, d, m}] (d, m as text), "hexiang": [{star, hx, s, d, m}]}.
package astro.engine;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassicalChartCalculator {

    private static final int[] RULER = {4, 3, 2, 1, 0, 2, 3, 4, 5, 6, 6, 5};
    private static final int[] EXALT = {0, 1, -1, 5, -1, 2, 6, -1, -1, 4, -1, 3};
    private static final int[][] TRIPLICITY = {{0, 5, 6}, {3, 1, 4}, {6, 2, 5}, {3, 4, 1}};
    private static final int[] CHALDEAN = {4, 0, 3, 2, 1, 6, 5};
    // Egyptian terms: ruler, end degree, five per sign.
    private static final int[][] TERMS = {
            {5, 6, 3, 12, 2, 20, 4, 25, 6, 30}, {3, 8, 2, 14, 5, 22, 6, 27, 4, 30}, {2, 6, 5, 12, 3, 17, 4, 24, 6, 30},
            {4, 7, 3, 13, 2, 19, 5, 26, 6, 30}, {5, 6, 3, 11, 6, 18, 2, 24, 4, 30}, {2, 7, 3, 17, 5, 21, 4, 28, 6, 30},
            {6, 6, 2, 14, 5, 21, 3, 28, 4, 30}, {4, 7, 3, 11, 2, 19, 5, 24, 6, 30}, {5, 12, 3, 17, 2, 21, 6, 26, 4, 30},
            {2, 7, 5, 14, 3, 22, 6, 26, 4, 30}, {2, 7, 3, 13, 5, 20, 4, 25, 6, 30}, {3, 12, 5, 16, 2, 19, 4, 28, 6, 30}};
    private static final String[] STARS = {"大陵五", "昴宿六", "毕宿五", "参宿七", "五车二", "参宿四", "天狼星", "北河二",
            "北河三", "南河三", "轩辕十四", "角宿一", "大角星", "心宿二", "织女星", "牛郎星", "北落师门"};
    private static final double[] STAR_LON = {56.17, 60.00, 69.79, 76.83, 81.85, 88.75, 104.08, 110.23,
            113.22, 115.79, 149.83, 203.84, 204.23, 249.76, 285.31, 301.77, 333.87};

    private static String label(int planet) {
        return planet < 0 ? "" : Astro.LABELS[planet];
    }

    private static int term(int sign, double deg) {
        int[] t = TERMS[sign];
        for (int k = 0; k < 10; k += 2) if (deg < t[k + 1]) return t[k];
        return t[8];
    }

    public static String getClassicalChart(String item1, String item2, String conf, String cmd) {
        Chart.Birth b1 = Chart.Birth.parse(item1);
        if (b1 == null) return null;
        ChartConfig c = new ChartConfig(cmd);
        long time = c.date != null ? c.date.getTime() : System.currentTimeMillis();
        Charts.Rings r = Charts.rings(b1, Chart.Birth.parse(item2), c.chartType, time, false);
        Chart ch = r.rings[r.rings.length - 1];
        boolean day = ch.house(ch.lon[0]) >= 7;
        try {
            JSONArray data = new JSONArray(), tehui = new JSONArray();
            for (int p = 0; p < 7; p++) {
                double l = ch.lon[p];
                int s = Astro.signOf(l);
                double deg = l % 30;
                int[] tri = TRIPLICITY[s % 4];
                int triRuler = day ? tri[0] : tri[1];
                int face = CHALDEAN[(s * 3 + (int) (deg / 10)) % 7];
                JSONArray zhu = new JSONArray(), sheng = new JSONArray();
                int score = 0;
                if (RULER[s] == p) { score += 5; zhu.put("庙"); }
                if (EXALT[s] == p) { score += 4; zhu.put("旺"); }
                if (triRuler == p) { score += 3; zhu.put("三分"); }
                if (term(s, deg) == p) { score += 2; zhu.put("界"); }
                if (face == p) { score += 1; zhu.put("面"); }
                if (RULER[(s + 6) % 12] == p) { score -= 5; sheng.put("陷"); }
                if (EXALT[(s + 6) % 12] == p) { score -= 4; sheng.put("落"); }
                if (zhu.length() == 0) { score -= 5; sheng.put("游走"); }
                boolean diurnal = p == 0 || p == 5 || p == 6;
                JSONObject o = new JSONObject();
                o.put("n", Astro.LABELS[p]).put("h", ch.house(l)).put("s", Astro.SIGN_CN[s]).put("d", (int) deg)
                        .put("mm", (int) ((deg - (int) deg) * 60)).put("r", ch.speed[p] < 0 ? 1 : 0).put("score", score)
                        .put("ben", label(RULER[s])).put("yao", label(EXALT[s])).put("shi", label(RULER[(s + 6) % 12]))
                        .put("luo", label(EXALT[(s + 6) % 12])).put("jie", label(term(s, deg))).put("xian", label(face))
                        .put("zs", day ? "昼" : "夜").put("dx", p == 0 ? "" : Astro.diff(l, ch.lon[0]) < 0 ? "东方" : "西方")
                        .put("ds", diurnal == day ? "得时" : "失时")
                        .put("san", new JSONArray().put(label(tri[0])).put(label(tri[1])).put(label(tri[2])))
                        .put("zhu", zhu).put("sheng", sheng);
                data.put(o);
                double sep = Math.abs(Astro.diff(l, ch.lon[0]));
                if (p != 0 && sep < 17 / 60.0) tehui.put(new JSONObject().put("name", Astro.LABELS[p]).put("text", "日心"));
                else if (p != 0 && sep < 8.5) tehui.put(new JSONObject().put("name", Astro.LABELS[p]).put("text", "焦伤"));
                if (ch.speed[p] < 0) tehui.put(new JSONObject().put("name", Astro.LABELS[p]).put("text", "逆行"));
            }
            double asc = ch.lon[10], sun = ch.lon[0], moon = ch.lon[1];
            double fortune = day ? asc + moon - sun : asc + sun - moon;
            double spirit = day ? asc + sun - moon : asc + moon - sun;
            String[] partNames = {"福点", "灵点", "爱情点", "勇气点", "胜利点", "报应点"};
            double[] parts = {fortune, spirit, asc + ch.lon[3] - spirit, asc + fortune - ch.lon[4],
                    asc + ch.lon[5] - spirit, asc + fortune - ch.lon[6]};
            JSONArray albd = new JSONArray();
            for (int k = 0; k < parts.length; k++) {
                double l = Astro.norm(parts[k]);
                albd.put(new JSONObject().put("name", partNames[k]).put("s", Astro.SIGN_CN[Astro.signOf(l)])
                        .put("d", String.valueOf((int) (l % 30))).put("m", String.valueOf((int) ((l % 30 - (int) (l % 30)) * 60))));
            }
            JSONArray hexiang = new JSONArray();
            double prec = 1.396971 * Astro.centuries(ch.jd);
            int[] points = {0, 1, 2, 3, 4, 5, 6, 10, 11};
            for (int k = 0; k < STARS.length; k++) {
                double star = Astro.norm(STAR_LON[k] + prec);
                for (int p : points) {
                    if (Math.abs(Astro.diff(ch.lon[p], star)) <= 1.5) {
                        hexiang.put(new JSONObject().put("star", STARS[k]).put("hx", "合相" + Astro.LABELS[p])
                                .put("s", Astro.SIGN_CN[Astro.signOf(star)]).put("d", (int) (star % 30))
                                .put("m", (int) ((star % 30 - (int) (star % 30)) * 60)));
                    }
                }
            }
            return new JSONObject().put("data", data).put("tehui", tehui).put("albd", albd).put("hexiang", hexiang).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
