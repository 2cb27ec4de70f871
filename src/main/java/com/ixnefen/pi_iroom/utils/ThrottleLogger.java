package com.ixnefen.pi_iroom.utils;

/**
 * A helper class to control log frequency, which {@link #log()} will return {@code true} per
 * {@code interval} times.
 *
 * <p>This is useful to prevent log storm. Create a ThrottleLogger with interval to 15:
 *
 * <pre class="prettyprint">
 * throttleLogger = new ThrottleLogger(15);
 * </pre>
 */
public class ThrottleLogger {

    private final int mInterval;
    private int mOccurs;

    public ThrottleLogger(int interval) {
        mInterval = interval;
        mOccurs = 0;
    }

    /**
     * Call this in the code you wants to throttle.
     *
     * @return {@code true} if the log should be output.
     */
    public boolean log() {
        // Returns true on the 1st, (interval+1)th, (2*interval+1)th call, and so on. With interval
        // 15: calls 1, 16, 31. An interval of 1 gives x % 1 == 0, so it never logs after the first
        // increment. An interval of 0 throws ArithmeticException.
        return ++mOccurs % mInterval == 1;
    }

    public void reset() {
        // The next log() call after reset returns true again.
        mOccurs = 0;
    }

    /**
     * Get the occurs of this logger
     *
     * @return occurs of this logger
     */
    public int occurs() {
        return mOccurs;
    }
}
