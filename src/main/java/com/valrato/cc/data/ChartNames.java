package com.valrato.cc.data;

import astro.engine.ChartTables;

/**
 * Names around the chart engine's data: chart titles by chart type ("ct"), body codes by chart
 * letter ("a" = Sun) and the ruling planet of each sign.
 */
public class ChartNames {

    /** Chart titles by chart type number. */
    public static final String[] TITLES = {"本命盘", "行运盘", "次限盘", "三限盘", "日返盘", "月返盘", "比较盘",
            "组合盘", "时空中点盘", "Marks盘", "法达盘", "太阳弧盘", "本命盘", "本命盘", "次限盘", "三限盘", "日返盘",
            "月返盘", "太阳弧盘", "天象盘", "组合次限盘", "组合三限盘", "Marks盘", "法达盘", "星盘", "比较盘", "组合盘",
            "Marks次限盘", "Marks三限盘", "Marks次限盘", "Marks三限盘", "时空次限盘", "时空三限盘"};

    /**
     * SIGNS and SIGNS_CN are parallel, Aries first. RULERS follows the same order.
     */
    private static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
            "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    private static final String[] SIGNS_CN = {"白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手",
            "摩羯", "水瓶", "双鱼"};
    /** Modern rulers, as engine body codes, in sign order. */
    private static final String[] RULERS = {"Mars", "Venu", "Merc", "Moon", "Sun", "Merc", "Venu", "Plut", "Jupi",
            "Satu", "Uran", "Nept"};

    /** The engine body code of a chart letter: "a" gives "Sun", "j" gives "Plut"; null when out of range. */
    public static String planetIdToName(String letter) {
        if (letter == null || letter.length() != 1) {
            return null;
        }
        // Case-insensitive: "A" is read like "a". The valid range is set by the length of
        // ChartTables.planetCodes.
        int index = Character.toLowerCase(letter.charAt(0)) - 'a';
        return index >= 0 && index < ChartTables.planetCodes.length ? ChartTables.planetCodes[index] : null;
    }

    /** The full English sign name of "Ari", "Aries", "白羊" or "白羊座"; null when unknown. */
    public static String signName(String sign) {
        if (sign == null) {
            return null;
        }
        String s = sign.trim();
        for (int i = 0; i < SIGNS.length; i++) {
            // Any input of three or more characters matches on its first three letters, so
            // "Leonard" gives "Leo". Chinese input matches by prefix: "白羊" and "白羊座" both give
            // "Aries".
            if (SIGNS[i].equalsIgnoreCase(s) || (s.length() >= 3 && SIGNS[i].substring(0, 3).equalsIgnoreCase(s.substring(0, 3)))
                    || s.startsWith(SIGNS_CN[i])) {
                return SIGNS[i];
            }
        }
        return null;
    }

    /** The engine code of the ruling planet of a full sign name ("Aries" gives "Mars"); null when unknown. */
    public static String signToPlanet(String signName) {
        for (int i = 0; i < SIGNS.length; i++) {
            // The match is exact and case-sensitive, so "aries" or "Ari" give null. Pass the
            // result of signName.
            if (SIGNS[i].equals(signName)) {
                return RULERS[i];
            }
        }
        return null;
    }
}
