// Stand-in for the astrology chart engine's name tables (not served by any registry; the
// obfuscated b.a.a.c.a.a.ak / q tables are these too). Bodies are keyed by the engine's codes
// ("Sun", "Moon", "Merc", ... "Bot"), numbered 1..25 in chart-letter order a..y.
package astro.engine;

import java.util.HashMap;
import java.util.Map;

public class ChartTables {

    /** Body codes in chart-letter order (a = Sun .. y = Bot). */
    public static final String[] planetCodes = Astro.CODES.clone();
    /** Code to short Chinese label, e.g. "Uran" to "天王". */
    public static final Map<String, String> planetLabels = new HashMap<>();
    /** Code to full Chinese title, e.g. "Uran" to "天王星". */
    public static final Map<String, String> planetTitles = new HashMap<>();
    /** Code to body number 1..25. */
    public static final Map<String, Integer> planetNumbers = new HashMap<>();
    /** Chart type names by the "ct" number of ChartConfig. */
    public static final String[] chartTypeNames = {"本命盘", "行运盘", "次限盘", "三限盘", "太阳返照盘", "月亮返照盘",
            "比较盘", "组合盘", "时空中点盘", "星盘", "星盘", "太阳弧盘", "星盘", "星盘", "次限单盘", "三限单盘",
            "太阳返照单盘", "月亮返照单盘", "太阳弧单盘", "天象盘"};

    static {
        String[] titles = {"太阳", "月亮", "水星", "金星", "火星", "木星", "土星", "天王星", "海王星", "冥王星",
                "上升点", "天顶", "北交点", "南交点", "凯龙星", "谷神星", "智神星", "婚神星", "灶神星", "莉莉斯",
                "福点", "宿命点", "东方点", "下降点", "天底"};
        for (int i = 0; i < Astro.N; i++) {
            planetLabels.put(Astro.CODES[i], Astro.LABELS[i]);
            planetTitles.put(Astro.CODES[i], titles[i]);
            planetNumbers.put(Astro.CODES[i], i + 1);
        }
    }

    static String typeName(int type) {
        return type >= 0 && type < chartTypeNames.length ? chartTypeNames[type] : "星盘";
    }
}
