package com.meizu.pay.base.util;

import android.os.SystemClock;

/**
 * Guards against double taps: a call within MIN_INTERVAL of the last accepted one is too fast.
 */
public class InvokeTooFastHelper {
    private static final long MIN_INTERVAL = 1000L;
    /**
     * Starts one interval back, so the first call passes even just after boot.
     */
    private long lastInvokeTime = -MIN_INTERVAL;

    /**
     * True when too fast; otherwise records this call as the last accepted one.
     */
    public boolean isInvokeTooFast() {
        long now = SystemClock.elapsedRealtime();
        // A rejected call does not move the window: taps at 0, 600 and 1200 ms pass, fail and
        // pass.
        if (now - lastInvokeTime < MIN_INTERVAL) {
            return true;
        }
        lastInvokeTime = now;
        return false;
    }
}
