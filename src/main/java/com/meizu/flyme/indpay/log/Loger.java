package com.meizu.flyme.indpay.log;

import android.util.Log;

/**
 * Log output of the pay SDK, under one tag.
 */
public class Loger {
    private static final String TAG = "IndPay";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void trace(String msg) {
        // Debug level, unlike e(); both share the "IndPay" tag.
        Log.d(TAG, msg);
    }
}
