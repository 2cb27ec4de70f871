package com.valrato.cc.view.sortlistview;

import android.os.Build;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese names into pinyin for sorting and searching, e.g. "中国" gives "zhongguo".
 * From Android 10 on the platform's ICU transliterator gives the full pinyin; on older systems
 * each common (GB2312 level 1) character becomes the first letter of its pinyin, e.g. "zg".
 * Other characters are kept as they are.
 */
public class CharacterParser {

    /** First GB2312 codes of the pinyin initials a..z (level 1 characters are ordered by pinyin). */
    private static final int[] CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * 23 letters against 24 CODES, because the last entry only marks the end of the range.
     */
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";

    private static CharacterParser instance;

    /**
     * Declared as Object, so the API 29 type is named only behind the version checks.
     */
    private Object transliterator;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        if (Build.VERSION.SDK_INT >= 29) {
            transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    /** Pinyin of the whole text, lower case and without spaces. */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        if (transliterator != null) {
            String s = ((android.icu.text.Transliterator) transliterator).transliterate(chs);
            // Spaces in the result are removed, so "中国" gives "zhongguo".
            return s.replace(" ", "").toLowerCase();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // ASCII is kept, lower-cased; every other char goes through initialOf.
            sb.append(c < 128 ? Character.toLowerCase(c) : initialOf(c));
        }
        return sb.toString();
    }

    private char initialOf(char c) {
        try {
            byte[] b = String.valueOf(c).getBytes("GB2312");
            // Only a two-byte GB2312 encoding is looked up; any other result gives code 0, and the
            // char is kept as it is.
            int code = b.length == 2 ? ((b[0] & 0xff) << 8) | (b[1] & 0xff) : 0;
            if (code >= CODES[0] && code < CODES[INITIALS.length()]) {
                int i = INITIALS.length() - 1;
                // Steps down to the last start not above code. The range check above keeps i from
                // going below 0.
                while (code < CODES[i]) {
                    i--;
                }
                return INITIALS.charAt(i);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return c;
    }
}
