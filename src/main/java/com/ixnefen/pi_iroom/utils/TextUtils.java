package com.ixnefen.pi_iroom.utils;

/**
 * Platform-free copy of the two android.text.TextUtils helpers the shared room code uses.
 */
public final class TextUtils {
    private TextUtils() {}

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        // The length check comes first, so unequal lengths never build a string.
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        // Compares content, so a String and a StringBuilder holding the same characters are equal.
        return a.toString().contentEquals(b);
    }
}
