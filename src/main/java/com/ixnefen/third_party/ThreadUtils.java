package com.ixnefen.third_party;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {
    private ThreadUtils() {}

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }

    /**
     * Waits up to timeoutMs for the latch, finishing the wait even if interrupted (the interrupt
     * flag is restored afterwards). True when the latch reached zero.
     */
    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
        // An absolute deadline, so interrupts do not restart the wait. One at 300 of 1000 ms
        // leaves about 700 ms to wait.
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        boolean done = false;
        long left = timeoutMs;
        // A timeoutMs of zero or less skips waiting and only checks the count.
        while (!done && left > 0) {
            try {
                done = latch.await(left, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                interrupted = true;
            }
            left = deadline - System.currentTimeMillis();
        }
        if (interrupted) {
            // The interrupt is restored only after waiting, so the caller still sees it.
            Thread.currentThread().interrupt();
        }
        // Checked again because the loop can end on timeout just as the count reaches zero.
        return done || latch.getCount() == 0;
    }
}
