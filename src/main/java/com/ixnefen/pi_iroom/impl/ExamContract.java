package com.ixnefen.pi_iroom.impl;

import android.os.SystemClock;

/**
 * The monotonic clock the room server cache measures its entries' age with.
 */
public class ExamContract {
    private static final ExamContract INSTANCE = new ExamContract();

    public static ExamContract getInstance() {
        return INSTANCE;
    }

    private ExamContract() {}

    public long nowMs() {
        // Time since boot, sleep included; wall clock changes do not affect entry ages.
        return SystemClock.elapsedRealtime();
    }
}
