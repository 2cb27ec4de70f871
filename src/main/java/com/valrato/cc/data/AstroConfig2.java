/*
 * Supplies the option lists of the birth-record forms and converts between what the forms show and
 * what is stored. A time zone label carries its offset in the bracket, which zoneHours reads.
 * getTimezoneId, getTimezoneStr and getTimezoneForChart convert between labels, zone ids (where
 * east is negative) and chart text, and formatId prints whole hours without a decimal. The place
 * table is parsed once, when the class loads, into a map from city to coordinates used by
 * getCityPoint; the province and city lists are read from the raw table on each call.
 */
package com.valrato.cc.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Choices of the birth-record forms: time zones (labels like "[东8] 中国,香港,台湾,澳门" and the
 * engine's zone id, hours west of Greenwich: "-8"), relations, visibility and the provinces and
 * cities of the place picker with their coordinates.
 */
public class AstroConfig2 {

    /**
     * Ordered from twelve hours west to twelve hours east. zoneHours parses the bracket of each
     * label, so a new label needs the form "[东N]", "[西N]" or "[0]", or it will never match a zone
     * id.
     */
    public static final String[] timezoneNames = {
            "[西12] 国际日期变更线西", "[西11] 中途岛,萨摩亚", "[西10] 夏威夷", "[西9] 阿拉斯加",
            "[西8] 太平洋时间(美国和加拿大)", "[西7] 山地时间(美国和加拿大)", "[西6] 中部时间(美国和加拿大),墨西哥城",
            "[西5] 东部时间(美国和加拿大),波哥大", "[西4] 大西洋时间(加拿大),加拉加斯", "[西3.5] 纽芬兰",
            "[西3] 巴西利亚,布宜诺斯艾利斯", "[西2] 中大西洋", "[西1] 亚速尔群岛,佛得角",
            "[0] 伦敦,都柏林,里斯本", "[东1] 巴黎,柏林,罗马,马德里", "[东2] 开罗,雅典,赫尔辛基",
            "[东3] 莫斯科,巴格达,内罗毕", "[东3.5] 德黑兰", "[东4] 阿布扎比,迪拜", "[东4.5] 喀布尔",
            "[东5] 伊斯兰堡,卡拉奇", "[东5.5] 新德里,孟买", "[东5.75] 加德满都", "[东6] 达卡,阿斯塔纳",
            "[东6.5] 仰光", "[东7] 曼谷,河内,雅加达", "[东8] 中国,香港,台湾,澳门", "[东9] 东京,首尔",
            "[东9.5] 阿德莱德,达尔文", "[东10] 悉尼,墨尔本,关岛", "[东11] 所罗门群岛,新喀里多尼亚",
            "[东12] 奥克兰,惠灵顿,斐济"};

    /**
     * Parallel to permissionIds: the name at an index is sent as the id at the same index.
     */
    private static final String[] permissionNames = {"公开", "好友可见", "私密"};
    private static final String[] permissionIds = {"0", "1", "2"};

    /** Province, then its cities as "name:longitude,latitude" (east and north positive). */
    private static final String[][] PLACES = {
            {"北京", "北京:116.40,39.90", "延庆:115.97,40.46", "密云:116.84,40.38"},
            {"天津", "天津:117.20,39.13", "塘沽:117.65,39.02"},
            {"上海", "上海:121.47,31.23", "崇明:121.40,31.62"},
            {"重庆", "重庆:106.55,29.56", "万州:108.41,30.81", "涪陵:107.39,29.70"},
            {"河北", "石家庄:114.51,38.04", "唐山:118.18,39.63", "保定:115.46,38.87", "邯郸:114.49,36.61", "秦皇岛:119.60,39.94", "张家口:114.88,40.82"},
            {"山西", "太原:112.55,37.87", "大同:113.30,40.08", "运城:111.01,35.03", "长治:113.12,36.20"},
            {"内蒙古", "呼和浩特:111.75,40.84", "包头:109.84,40.66", "赤峰:118.89,42.26", "鄂尔多斯:109.78,39.61"},
            {"辽宁", "沈阳:123.43,41.80", "大连:121.61,38.91", "鞍山:122.99,41.11", "丹东:124.35,40.00", "锦州:121.13,41.10"},
            {"吉林", "长春:125.32,43.82", "吉林:126.55,43.84", "延吉:129.51,42.89", "四平:124.35,43.17"},
            {"黑龙江", "哈尔滨:126.53,45.80", "齐齐哈尔:123.92,47.35", "大庆:125.10,46.59", "牡丹江:129.63,44.55"},
            {"江苏", "南京:118.80,32.06", "苏州:120.59,31.30", "无锡:120.31,31.49", "常州:119.97,31.81", "徐州:117.28,34.20", "南通:120.89,31.98", "扬州:119.41,32.39"},
            {"浙江", "杭州:120.16,30.27", "宁波:121.55,29.87", "温州:120.70,28.00", "绍兴:120.58,30.03", "嘉兴:120.76,30.75", "金华:119.65,29.08"},
            {"安徽", "合肥:117.23,31.82", "芜湖:118.43,31.35", "蚌埠:117.39,32.92", "安庆:117.06,30.54", "黄山:118.34,29.71"},
            {"福建", "福州:119.30,26.08", "厦门:118.09,24.48", "泉州:118.68,24.87", "漳州:117.65,24.51", "莆田:119.01,25.45"},
            {"江西", "南昌:115.86,28.68", "九江:116.00,29.71", "赣州:114.93,25.83", "景德镇:117.18,29.27"},
            {"山东", "济南:117.12,36.65", "青岛:120.38,36.07", "烟台:121.45,37.46", "潍坊:119.16,36.71", "临沂:118.36,35.10", "威海:122.12,37.51"},
            {"河南", "郑州:113.63,34.75", "洛阳:112.45,34.62", "开封:114.31,34.80", "南阳:112.53,33.00", "新乡:113.93,35.30"},
            {"湖北", "武汉:114.31,30.59", "宜昌:111.29,30.69", "襄阳:112.14,32.04", "荆州:112.24,30.33", "十堰:110.80,32.63"},
            {"湖南", "长沙:112.94,28.23", "株洲:113.13,27.83", "湘潭:112.94,27.83", "衡阳:112.57,26.89", "岳阳:113.13,29.36", "常德:111.70,29.03"},
            {"广东", "广州:113.26,23.13", "深圳:114.06,22.54", "珠海:113.58,22.27", "汕头:116.68,23.35", "佛山:113.12,23.02", "东莞:113.75,23.02", "湛江:110.36,21.27"},
            {"广西", "南宁:108.37,22.82", "柳州:109.41,24.33", "桂林:110.29,25.27", "北海:109.12,21.48"},
            {"海南", "海口:110.20,20.04", "三亚:109.51,18.25"},
            {"四川", "成都:104.07,30.57", "绵阳:104.68,31.47", "德阳:104.40,31.13", "宜宾:104.64,28.75", "南充:106.11,30.84", "乐山:103.77,29.55"},
            {"贵州", "贵阳:106.63,26.65", "遵义:106.93,27.73", "六盘水:104.83,26.59", "安顺:105.95,26.25"},
            {"云南", "昆明:102.83,24.88", "大理:100.27,25.61", "丽江:100.23,26.86", "曲靖:103.80,25.49", "西双版纳:100.80,22.01"},
            {"西藏", "拉萨:91.11,29.65", "日喀则:88.88,29.27", "林芝:94.36,29.65"},
            {"陕西", "西安:108.94,34.34", "宝鸡:107.24,34.36", "咸阳:108.71,34.33", "延安:109.49,36.59", "汉中:107.02,33.07"},
            {"甘肃", "兰州:103.83,36.06", "天水:105.72,34.58", "酒泉:98.49,39.73", "嘉峪关:98.29,39.77"},
            {"青海", "西宁:101.78,36.62", "格尔木:94.90,36.40"},
            {"宁夏", "银川:106.23,38.49", "石嘴山:106.38,38.98", "固原:106.24,36.02"},
            {"新疆", "乌鲁木齐:87.62,43.83", "喀什:75.99,39.47", "克拉玛依:84.89,45.58", "伊宁:81.32,43.92", "哈密:93.51,42.82"},
            {"香港", "香港:114.17,22.32"},
            {"澳门", "澳门:113.54,22.19"},
            {"台湾", "台北:121.56,25.04", "高雄:120.31,22.62", "台中:120.68,24.14", "台南:120.21,22.99"},
    };

    /**
     * Filled once from PLACES by the static block, in table order. It is keyed by city name alone,
     * so a name listed twice would keep the later point.
     */
    private static final Map<String, double[]> CITY_POINTS = new LinkedHashMap<>();

    static {
        for (String[] province : PLACES) {
            for (int i = 1; i < province.length; i++) {
                // Each city entry must have the form "name:lon,lat", or this line throws and the
                // class fails to load. For example, "延庆:115.97,40.46" maps 延庆 to {115.97, 40.46}.
                String[] nameAndPoint = province[i].split(":");
                String[] xy = nameAndPoint[1].split(",");
                CITY_POINTS.put(nameAndPoint[0], new double[]{Double.parseDouble(xy[0]), Double.parseDouble(xy[1])});
            }
        }
    }

    public static String[] getTimezoneList() {
        // Returns the same array that the lookups below search, not a copy.
        return timezoneNames;
    }

    /** The engine's zone id of a label: "[东8] ..." gives "-8", "[西3.5] ..." gives "3.5", "[0] ..." gives "0". */
    public static String getTimezoneId(String label) {
        double hours = zoneHours(label);
        if (Double.isNaN(hours)) {
            // unreadable labels fall back to the app's default zone, China
            hours = 8;
        }
        // Negated because zone ids count hours west: "[东8]" reads as 8 and becomes "-8", and "[0]"
        // gives -0.0, which formatId prints as "0".
        return formatId(-hours);
    }

    /** The label of a zone id ("-8", "-8.0"); "" when no label has that zone. */
    public static String getTimezoneStr(String zoneId) {
        double id;
        try {
            // A null or non-numeric id lands in the catch and gives "", the same result as an id
            // that has no label.
            id = Double.parseDouble(zoneId.trim());
        } catch (Exception e) {
            return "";
        }
        for (String label : timezoneNames) {
            // Compares exact doubles after negating: "-5.5" gives 5.5, which matches "[东5.5]". A
            // label that zoneHours cannot read gives NaN, which never compares equal.
            if (zoneHours(label) == -id) {
                return label;
            }
        }
        return "";
    }

    /** The zone as shown on a chart: "-8" gives "东8区", "5" gives "西5区", "0" gives "0时区". */
    public static String getTimezoneForChart(String zoneId) {
        double hours;
        try {
            // Negating "-0" gives 0.0, which the next test turns into "0时区"; "5.5" gives -5.5 and
            // so "西5.5区".
            hours = -Double.parseDouble(zoneId.trim());
        } catch (Exception e) {
            return "";
        }
        if (hours == 0) {
            return "0时区";
        }
        return (hours > 0 ? "东" : "西") + formatId(Math.abs(hours)) + "区";
    }

    /** The relation code of a relation name; a name that is not in the list is returned as it is. */
    public static String getRelationId(String relationName) {
        for (int i = 0; i < AstroUtil.relationNames.length; i++) {
            if (AstroUtil.relationNames[i].equals(relationName)) {
                return AstroUtil.relationIds[i];
            }
        }
        // A code such as "01lover" is therefore returned unchanged, and null matches no name and
        // comes back as null.
        return relationName;
    }

    /** The visibility id sent with a record: "公开", "好友可见" or "私密"; null for another name. */
    public static String getPermissionId(String permissionName) {
        // Only an exact match counts, so a name with extra spaces gives null.
        for (int i = 0; i < permissionNames.length; i++) {
            if (permissionNames[i].equals(permissionName)) {
                return permissionIds[i];
            }
        }
        return null;
    }

    public static List<String> getProvinceList() {
        // A new list is built on each call, in table order, so changing it leaves the tables
        // untouched.
        List<String> list = new ArrayList<>();
        for (String[] province : PLACES) {
            list.add(province[0]);
        }
        return list;
    }

    /** The cities of a province; empty for an unknown province. */
    public static List<String> getCity(String provinceName) {
        List<String> list = new ArrayList<>();
        // Scans every province; a city's name is the text before the first colon, so
        // "北京:116.40,39.90" gives "北京".
        for (String[] province : PLACES) {
            if (province[0].equals(provinceName)) {
                for (int i = 1; i < province.length; i++) {
                    list.add(province[i].substring(0, province[i].indexOf(':')));
                }
            }
        }
        return list;
    }

    /** {longitude, latitude} of a city of the picker, or null. */
    public static double[] getCityPoint(String cityName) {
        double[] point = cityName == null ? null : CITY_POINTS.get(cityName);
        // Hands out a copy, so a caller writing into the array cannot move the city for later
        // lookups.
        return point == null ? null : point.clone();
    }

    /** Hours east of Greenwich of a label ("[东5.5] ..." gives 5.5); NaN when unreadable. */
    private static double zoneHours(String label) {
        if (TextUtils.isEmpty(label) || !label.startsWith("[") || label.indexOf(']') < 0) {
            return Double.NaN;
        }
        String inner = label.substring(1, label.indexOf(']'));
        double sign = 1;
        // A bare number such as "0" keeps sign 1; "东5.5" gives 5.5 and "西3.5" gives -3.5.
        if (inner.startsWith("东")) {
            inner = inner.substring(1);
        } else if (inner.startsWith("西")) {
            sign = -1;
            inner = inner.substring(1);
        }
        try {
            return sign * Double.parseDouble(inner);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String formatId(double value) {
        // Whole values print without a fraction (8.0 gives "8"); other values print as the
        // double's own text (3.5 gives "3.5", 5.75 gives "5.75").
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%s", value);
    }
}
