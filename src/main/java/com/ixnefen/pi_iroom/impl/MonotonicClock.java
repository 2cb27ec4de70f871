package com.ixnefen.pi_iroom.impl;

import android.os.SystemClock;

/**
 * The monotonic clock the room server cache measures its entries' age with.
 */
public class MonotonicClock {
    private static final MonotonicClock INSTANCE = new MonotonicClock();

    public static MonotonicClock getInstance() {
        return INSTANCE;
    }

    private MonotonicClock() {}

    /**
     * Milliseconds since boot, including deep sleep. Changes to the wall clock do not move it.
     */
    public long nowMs() {
        return SystemClock.elapsedRealtime();
    }
}
