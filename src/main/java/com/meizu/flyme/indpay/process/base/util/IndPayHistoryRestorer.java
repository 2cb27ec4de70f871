/*
 * Keeps one int in a private SharedPreferences file and reads it back with -1 as the default; each
 * save overwrites the last one.
 */
package com.meizu.flyme.indpay.process.base.util;

import android.content.Context;

/**
 * Remembers the channel code of the pay way used last; -1 when none was saved.
 */
public class IndPayHistoryRestorer {
    private static final String PREFS = "ind_pay_history";
    private static final String KEY_LAST_PAY_TYPE = "last_pay_type";

    private Context context;

    public IndPayHistoryRestorer(Context context) {
        // Keeps only the application context, so an Activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    public int getLastPayType() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_LAST_PAY_TYPE, -1);
    }

    public void saveLastPayType(int payType) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_LAST_PAY_TYPE, payType).apply();
    }
}
