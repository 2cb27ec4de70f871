package com.valrato.cc.util;

public class StringUtil {

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        // Unlike isBlank, " " counts as not empty.
        return s == null || s.length() == 0;
    }
}
