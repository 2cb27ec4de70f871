package com.valrato.cc.data;

import android.text.TextUtils;

/**
 * Fixed astrology tables of the app: relations of a birth record to its owner (the code the
 * server stores and the name shown), the twelve signs, the planets of the astro dice and the keys
 * under which clicks on the tools are counted.
 */
public class AstroUtil {

    /** Relation names in the order of the relation grid; index 0 is the owner's own record. */
    public static final String[] relationNames = {"自己", "恋人", "配偶", "暗恋", "前任", "朋友", "闺蜜", "同学",
            "同事", "上司", "下属", "客户", "父亲", "母亲", "子女", "兄弟姐妹", "其他"};
    /** The codes stored with a record, same order as {@link #relationNames}. */
    public static final String[] relationIds = {"00self", "01lover", "02spouse", "03crush", "04ex", "05friend",
            "06bestie", "07classmate", "08colleague", "09boss", "10staff", "11client", "12father", "13mother",
            "14child", "15sibling", "16other"};
    /**
     * These are aliases of the same arrays, not copies. A write through any of the names changes
     * all of them.
     */
    public static final String[] relationValues = relationIds;
    public static final String[] RELATION_CODES = relationIds;
    public static final String[] RELATION_NAMES = relationNames;

    /** Sign names as the chart engine writes them into records, Aries first. */
    public static final String[] signCodes = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
            "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    /**
     * Parallel to signCodes: index i is the same sign.
     */
    public static final String[] signNames = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    /** The twelve planets of the astro dice, numbered from 1 in dice results. */
    public static final String[] planetNames = {"太阳", "月亮", "水星", "金星", "火星", "木星", "土星", "天王星",
            "海王星", "冥王星", "北交点", "南交点"};

    /**
     * The string value, not the constant name, is the key under which clicks are counted.
     */
    public static final String TOOL_ASTRO = "tool_astro";
    public static final String TOOL_ZIWEI = "tool_ziwei";
    public static final String TOOL_BAZI = "tool_bazi";
    public static final String TOOL_LINGSHU = "tool_lingshu";
    public static final String TOOL_DICE = "tool_dice";
    public static final String TOOL_TAROT = "tool_tarot";
    public static final String TOOL_28XIU = "tool_28xiu";
    public static final String CLICK_USER_FORTUNE = "user_fortune";

    /**
     * Translates a sign both ways: an engine code ("Leo") gives its Chinese name ("狮子座"), a Chinese
     * name with or without "座" ("狮子") gives the code. Anything else (e.g. "不限") gives "".
     */
    public static String getAstroName(String sign) {
        if (TextUtils.isEmpty(sign)) {
            return "";
        }
        // Both sign arrays hold exactly 12 entries.
        for (int i = 0; i < 12; i++) {
            // Matches the full code or its three-letter prefix, ignoring case. "sag" gives "射手座",
            // and "leo" gives "狮子座".
            if (signCodes[i].equalsIgnoreCase(sign) || signCodes[i].substring(0, 3).equalsIgnoreCase(sign)) {
                return signNames[i];
            }
            // Matches the name with or without its last character "座": "狮子" gives "Leo". Codes are
            // Latin and names Chinese, so an input meets only one of the two checks.
            if (signNames[i].equals(sign) || signNames[i].substring(0, signNames[i].length() - 1).equals(sign)) {
                return signCodes[i];
            }
        }
        return "";
    }
}
