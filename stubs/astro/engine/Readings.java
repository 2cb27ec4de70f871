// Stand-in for the astrology chart engine's readings (not served by any registry): sign labels,
// natal tags, aspect interpretations, fortune trends from transits and synastry scores, all
// worked out from the computed positions; the texts are short built-in keyword phrases.
package astro.engine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

final class Readings {

    private static final String[] TRAIT = {"热情直率、敢闯敢拼", "稳重踏实、重视安全感", "机智灵活、好奇心强",
            "温柔顾家、重感情", "自信大方、渴望被看见", "细致严谨、追求完美", "优雅随和、重视平衡", "深沉执着、爱恨分明",
            "乐观自由、热爱探索", "务实坚韧、目标明确", "独立理性、思想前卫", "浪漫敏感、富有同情心"};
    private static final String[] THEME = {"自我与活力", "情绪与安全感", "思维与沟通", "爱情与审美", "行动与欲望",
            "幸运与成长", "责任与考验", "变革与突破", "梦想与灵感", "蜕变与重生", "外在形象", "事业与名望"};
    private static final String[] ELEMENT = {"火", "土", "风", "水"};
    private static final String[] ANIMAL = {"小狮子", "小黄牛", "百灵鸟", "小海豚"};
    private static final String[] MODE = {"开创型", "稳定型", "变通型"};
    private static final String[] HOUSE_TEXT = {"", "自我表现", "金钱与价值", "学习与沟通", "家庭与根基", "恋爱与创造",
            "工作与健康", "伴侣与合作", "深层关系与资源", "远行与信念", "事业与地位", "朋友与理想", "内心与隐秘"};
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");

    private Readings() {
    }

    static String aspectName(int angle) {
        switch (angle) {
            case 0: return "合相";
            case 60: return "六合";
            case 90: return "刑相";
            case 120: return "拱相";
            case 180: return "冲相";
            default: return angle + "度相位";
        }
    }

    static String aspectNature(int angle) {
        switch (angle) {
            case 0: return "力量融合，作用集中";
            case 60: return "带来机会与助力";
            case 90: return "形成压力与挑战";
            case 120: return "顺畅和谐，事半功倍";
            case 180: return "对立拉扯，需要平衡";
            default: return "影响细微";
        }
    }

    static int weight(int angle, int a, int b) {
        boolean saturn = a == 6 || b == 6;
        switch (angle) {
            case 0: return saturn ? -1 : 3;
            case 60: return 2;
            case 120: return 3;
            case 90: return saturn ? -3 : -2;
            case 180: return saturn ? -2 : -1;
            default: return 0;
        }
    }

    private static String theme(int i) {
        return i < 10 ? THEME[i] : i == 10 ? THEME[10] : THEME[11];
    }

    // ---- labels -------------------------------------------------------------------------------

    static DocLabel doc(Chart.Birth b) {
        Chart c = Chart.of(b, false);
        int sun = Astro.signOf(c.lon[0]), moon = Astro.signOf(c.lon[1]), asc = Astro.signOf(c.lon[10]);
        String sc = Astro.SIGN_CN[sun], mc = Astro.SIGN_CN[moon], ac = Astro.SIGN_CN[asc];
        return new DocLabel().set("sun", Astro.SIGNS[sun]).set("moon", Astro.SIGNS[moon]).set("h1", Astro.SIGNS[asc])
                .set("astro_icon", Astro.SIGNS[sun])
                .set("abbr_sign3", "日" + Astro.SIGN_SHORT.charAt(sun) + "月" + Astro.SIGN_SHORT.charAt(moon) + "升" + Astro.SIGN_SHORT.charAt(asc))
                .set("abbr_sign4", "太阳" + sc + " 月亮" + mc + " 上升" + ac)
                .set("abbr_sign5", "太阳" + sc + " 月亮" + mc)
                .set("total_summary", "太阳" + sc + "，" + TRAIT[sun] + "；月亮" + mc + "，内心" + TRAIT[moon]
                        + "；上升" + ac + "，给人" + TRAIT[asc] + "的第一印象。");
    }

    // ---- natal tags (interpretation type 1002) ------------------------------------------------

    private static TrendItem item(String title, String name, String subtitle, String content, String key) {
        TrendItem t = new TrendItem();
        t.title = title;
        t.name = name;
        t.subtitle = subtitle;
        t.content = content;
        t.type = "2";
        t.urlKey = "C1002";
        t.key = t.tagKey = t.code = t.tagCode = key;
        t.value = name + title;
        return t;
    }

    private static TrendItem signTag(Chart c, int body, String tag) {
        int s = Astro.signOf(c.lon[body]);
        String label = Astro.LABELS[body];
        return item(Astro.SIGN_CN[s], label, TRAIT[s], label + Astro.SIGN_CN[s] + "：在" + theme(body) + "上" + TRAIT[s] + "。",
                "C1002-" + tag + "-" + (s + 1));
    }

    /** Nine tags: Sun, Asc, Moon, Venus, dominant element, Mars, Mercury, dominant mode, busiest house. */
    static List<TrendItem> natalTags(Chart.Birth b) {
        Chart c = Chart.of(b, false);
        int[] elem = new int[4], mode = new int[3], house = new int[13];
        for (int i = 0; i <= 10; i++) {
            int s = Astro.signOf(c.lon[i]);
            elem[s % 4]++;
            mode[s % 3]++;
            if (i < 10) house[c.house(c.lon[i])]++;
        }
        int e = 0, m = 0, h = 1;
        for (int i = 1; i < 4; i++) if (elem[i] > elem[e]) e = i;
        for (int i = 1; i < 3; i++) if (mode[i] > mode[m]) m = i;
        for (int i = 2; i <= 12; i++) if (house[i] > house[h]) h = i;
        List<TrendItem> list = new ArrayList<>();
        list.add(signTag(c, 0, "SUN"));
        list.add(signTag(c, 10, "ASC"));
        list.add(signTag(c, 1, "MOON"));
        list.add(signTag(c, 3, "VENUS"));
        list.add(item(ELEMENT[e] + "象主导", "元素", ELEMENT[e] + "元素最多",
                "主导元素：" + ELEMENT[e] + "（" + elem[e] + "颗）\n" + ANIMAL[e], "C1002-ELEM-" + (e + 1)));
        list.add(signTag(c, 4, "MARS"));
        list.add(signTag(c, 2, "MERCURY"));
        list.add(item(MODE[m], "模式", MODE[m] + "性格", "三方四正中" + MODE[m] + "星座最多（" + mode[m] + "颗）。", "C1002-MODE-" + (m + 1)));
        list.add(item("第" + h + "宫", "宫位", HOUSE_TEXT[h], "行星最集中在第" + h + "宫（" + house[h] + "颗），人生重心在" + HOUSE_TEXT[h] + "。",
                "C1002-HOUSE-" + h));
        return list;
    }

    // ---- aspect interpretations ----------------------------------------------------------------

    static int trendType(int chartType) {
        switch (chartType) {
            case -1: case 1: case 19:
                return 1;
            case 3: case 15: case 5: case 17: case 21: case 28: case 30: case 32:
                return 2;
            case 2: case 14: case 4: case 16: case 11: case 18: case 20: case 23: case 27: case 29: case 31:
                return 3;
            default:
                return -1;
        }
    }

    private static String ringName(int type, Chart.Birth b1, Chart.Birth b2, boolean outer) {
        if (b2 != null && trendType(type) < 0) return (outer ? b2.name : b1.name) + "的";
        if (!outer) return "本命";
        switch (trendType(type)) {
            case 1: return "行运";
            case 2: case 3: return "推运";
            default: return "";
        }
    }

    static List<TrendItem> interp(Chart.Birth b1, Chart.Birth b2, int type, long time) {
        if (type == 1002) return natalTags(b1);
        if (time <= 0) time = System.currentTimeMillis();
        Charts.Rings r = Charts.rings(b1, b2, type < 0 ? 1 : type, time, false);
        Chart c1 = r.rings[0], c2 = r.rings.length > 1 ? r.rings[1] : r.rings[0];
        boolean two = r.rings.length > 1;
        String p1 = two ? ringName(type, b1, b2, false) : "", p2 = two ? ringName(type, b1, b2, true) : "";
        List<TrendItem> list = new ArrayList<>();
        final List<Double> offs = new ArrayList<>();
        int[] majors = {0, 60, 90, 120, 180};
        for (int i = 0; i <= 11; i++) {
            for (int j = two ? 0 : i + 1; j <= 11; j++) {
                if (!two && Charts.derived(i, j)) continue;
                double sep = Math.abs(Astro.diff(c1.lon[i], c2.lon[j]));
                for (int a : majors) {
                    double off = Math.abs(sep - a);
                    if (off > (i < 2 || j < 2 ? 6 : 4)) continue;
                    TrendItem t = new TrendItem();
                    t.title = p1 + Astro.LABELS[i] + aspectName(a) + p2 + Astro.LABELS[j];
                    t.name = Astro.LABELS[i];
                    t.subtitle = aspectNature(a);
                    t.content = p1 + Astro.LABELS[i] + "（" + theme(i) + "）与" + p2 + Astro.LABELS[j] + "（" + theme(j) + "）形成"
                            + aspectName(a) + "，" + aspectNature(a) + "。";
                    t.type = String.valueOf(type);
                    t.urlKey = "C" + type;
                    t.code = t.tagCode = (i + 1) + "-" + a + "-" + (j + 1);
                    t.key = t.tagKey = "C" + type + "-" + t.code;
                    t.value = String.valueOf(weight(a, i, j));
                    list.add(t);
                    offs.add(off);
                }
            }
        }
        final List<TrendItem> order = new ArrayList<>(list);
        Collections.sort(list, new Comparator<TrendItem>() {
            @Override
            public int compare(TrendItem x, TrendItem y) {
                return Double.compare(offs.get(order.indexOf(x)), offs.get(order.indexOf(y)));
            }
        });
        return list;
    }

    // ---- fortune trends ------------------------------------------------------------------------

    /** Transits to the natal chart active in the day (1), month (2) or year (3) holding time. */
    static List<TrendItem> trend(Chart.Birth b, int period, long time) {
        Chart natal = Chart.of(b, false);
        Calendar cal = Calendar.getInstance(CHINA);
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (period >= 2) cal.set(Calendar.DAY_OF_MONTH, 1);
        if (period >= 3) cal.set(Calendar.MONTH, Calendar.JANUARY);
        double from = Astro.julian(cal.getTimeInMillis());
        cal.add(period == 1 ? Calendar.DAY_OF_MONTH : period == 2 ? Calendar.MONTH : Calendar.YEAR, 1);
        double to = Astro.julian(cal.getTimeInMillis());
        int[] movers = period == 1 ? new int[]{1, 0, 2, 3, 4} : period == 2 ? new int[]{0, 2, 3, 4, 5} : new int[]{5, 6, 7, 8, 9};
        double step = period == 1 ? 1 / 24.0 : period == 2 ? 0.25 : 2;
        double reach = period == 1 ? 3 : period == 2 ? 60 : 400;
        int[] majors = {0, 60, 90, 120, 180};
        List<TrendItem> list = new ArrayList<>();
        for (int t : movers) {
            double orb = t == 1 ? 3 : period == 3 ? 1 : 1.5;
            int n = (int) Math.ceil((to - from) / step);
            double[] lon = new double[n + 1];
            for (int k = 0; k <= n; k++) lon[k] = Astro.lon(t, Math.min(from + k * step, to));
            for (int p = 0; p <= 11; p++) {
                for (int a : majors) {
                    int first = -1;
                    for (int k = 0; k < n && first < 0; k++) {
                        if (Math.abs(Math.abs(Astro.diff(lon[k], natal.lon[p])) - a) <= orb) first = k;
                    }
                    if (first < 0) continue;
                    double start = from + first * step;
                    while (start - step > from - reach && inOrb(t, start - step, natal.lon[p], a, orb)) start -= step;
                    double end = start;
                    while (end + step < to + reach && inOrb(t, end + step, natal.lon[p], a, orb)) end += step;
                    list.add(trendItem(t, p, a, period, Astro.millis(start), Astro.millis(end), time));
                }
            }
        }
        Collections.sort(list, new Comparator<TrendItem>() {
            @Override
            public int compare(TrendItem x, TrendItem y) {
                return Long.compare(x.start, y.start);
            }
        });
        return list;
    }

    private static boolean inOrb(int body, double jd, double target, int angle, double orb) {
        return Math.abs(Math.abs(Astro.diff(Astro.lon(body, jd), target)) - angle) <= orb;
    }

    private static TrendItem trendItem(int t, int p, int a, int period, long start, long end, long now) {
        TrendItem it = new TrendItem();
        it.title = "行运" + Astro.LABELS[t] + aspectName(a) + "本命" + Astro.LABELS[p];
        it.name = Astro.LABELS[t];
        it.subtitle = weight(a, t, p) >= 0 ? "机遇" : "挑战";
        it.content = "行运" + Astro.LABELS[t] + "（" + theme(t) + "）与本命" + Astro.LABELS[p] + "（" + theme(p) + "）形成"
                + aspectName(a) + "，" + aspectNature(a) + "，" + theme(p) + "方面" + (weight(a, t, p) >= 0 ? "较为顺利。" : "需要多加留意。");
        it.type = String.valueOf(period);
        it.urlKey = "T" + period;
        it.code = it.tagCode = (t + 1) + "-" + a + "-" + (p + 1);
        it.key = it.tagKey = "T" + period + "-" + it.code;
        it.value = String.valueOf(weight(a, t, p));
        it.start = start;
        it.end = end;
        it.startTime = sameDay(start, now) ? "今天开始" : dayText(start, now) + "开始";
        it.endTime = dayText(end, now) + "结束";
        return it;
    }

    private static boolean sameDay(long a, long b) {
        Calendar x = Calendar.getInstance(CHINA), y = Calendar.getInstance(CHINA);
        x.setTimeInMillis(a);
        y.setTimeInMillis(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    private static String dayText(long ms, long now) {
        Calendar x = Calendar.getInstance(CHINA), y = Calendar.getInstance(CHINA);
        x.setTimeInMillis(ms);
        y.setTimeInMillis(now);
        String md = (x.get(Calendar.MONTH) + 1) + "月" + x.get(Calendar.DAY_OF_MONTH) + "日";
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) ? md : x.get(Calendar.YEAR) + "年" + md;
    }

    // ---- synastry score ------------------------------------------------------------------------

    private static final String[] SCORE_TITLES = {"情感吸引", "沟通默契", "情绪契合", "价值认同", "长久稳定"};

    private static int category(int a, int b) {
        if (a == 6 || b == 6) return 4;
        if (a == 3 || a == 4 || b == 3 || b == 4) return 0;
        if (a == 2 || b == 2) return 1;
        if (a == 1 || b == 1) return 2;
        return 3;
    }

    /** Five categories of up to 20 points from the aspects between the two charts. */
    static String score(Chart.Birth b1, Chart.Birth b2) {
        Chart c1 = Chart.of(b1, false), c2 = Chart.of(b2, false);
        int[] bodies = {0, 1, 2, 3, 4, 5, 6, 10};
        int[] pts = new int[5], hits = new int[5];
        int[] majors = {0, 60, 90, 120, 180};
        for (int i : bodies) {
            for (int j : bodies) {
                double sep = Math.abs(Astro.diff(c1.lon[i], c2.lon[j]));
                for (int a : majors) {
                    if (Math.abs(sep - a) <= 6) {
                        int k = category(i, j);
                        pts[k] += weight(a, i, j);
                        hits[k]++;
                    }
                }
            }
        }
        JSONObject out = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            int total = 0;
            for (int k = 0; k < 5; k++) {
                int s = Math.max(4, Math.min(20, 12 + pts[k]));
                total += s;
                list.put(new JSONObject().put("title", SCORE_TITLES[k]).put("score", s).put("count", hits[k])
                        .put("content", SCORE_TITLES[k] + (s >= 16 ? "非常契合" : s >= 11 ? "相处融洽" : "需要磨合")
                                + "（" + hits[k] + "个相位）"));
            }
            out.put("ver", "1.0").put("name_1", b1.name).put("name_2", b2.name).put("totalScore", total).put("list", list);
        } catch (Exception ignored) {
        }
        return out.toString();
    }
}
