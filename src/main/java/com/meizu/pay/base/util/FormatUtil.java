package com.meizu.pay.base.util;

import java.util.Locale;

public class FormatUtil {

    /**
     * Amounts are in yuan; anything closer than a hundredth of a fen counts as equal.
     */
    public static boolean almostEqual(double a, double b) {
        return Math.abs(a - b) < 0.0001;
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatAmount(double amount) {
        // Locale.US keeps the decimal separator a '.' whatever the device locale.
        return String.format(Locale.US, "%.2f", amount);
    }
}
