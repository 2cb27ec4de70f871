/*
 * Records timestamps for seven connection milestones, keyed by the int constants, and logs the
 * gaps between chosen pairs. Callers put each event as it happens, then call log after the later
 * milestones are recorded.
 */
package com.ixnefen.pi_iroom.data;

import com.google.j2objc.annotations.ObjectiveCName;
import com.ixnefen.pi_iroom.aosp.SparseLongArray;
import com.ixnefen.pi_iroom.api.Logger;

import java.util.Locale;

@ObjectiveCName("PIStatisticsInternal")
public class Statistics {

    public static final String TAG = "Statistics";

    private final Logger mLogger;

    /**
     * Keys 0 to 6 match both the initial capacity of 7 and the indexes read back in log.
     */
    public static final int START_JOIN = 0,
        RS_REQUEST = 1,
        RS_RESPONSE = 2,
        PUSH_SUCCESS = 3,
        FIRST_RECEIVE_SUCCESS = 4,
        SIG_CONN_START = 5,
        SIG_CONN_SUCCESS = 6;

    private SparseLongArray statisticsArray = new SparseLongArray(7);


    public Statistics(Logger logger) {
        mLogger = logger;
    }

    @ObjectiveCName("putWithEvent:")
    public void put(int event) {
        put(System.currentTimeMillis(), event);
    }

    @ObjectiveCName("putWithTs:withEvent:")
    public void put(long ts, int event) {
        // The event is the key and the time is the value, so putting the same event twice keeps
        // only the later time.
        statisticsArray.put(event, ts);
    }

    @ObjectiveCName("getWithEvent:")
    public long get(int event) {
        return statisticsArray.get(event);
    }

    @ObjectiveCName("logInternal")
    public void log() {
        Long l0 = statisticsArray.get(0);
        Long l1 = statisticsArray.get(1);
        Long l2 = statisticsArray.get(2);
        Long l3 = statisticsArray.get(3);
        Long l4 = statisticsArray.get(4);
        Long l5 = statisticsArray.get(5);
        Long l6 = statisticsArray.get(6);

        // Each figure is a difference in milliseconds when put read the clock; for example,
        // START_JOIN at 1000 and PUSH_SUCCESS at 1450 print 450 first.
        String log = String.format(Locale.ENGLISH,
            "PUSH_SUCCESS - START_JOIN : %d, FIRST_RECEIVE_SUCCESS - START_JOIN : %d, RS_RESPONSE - RS_REQUEST : %d, RS_REQUEST - START_JOIN : %d, SIG_CONN_SUCCESS - SIG_CONN_START : %d",
            l3 - l0, l4 - l0, l2 - l1, l1 - l0, l6 - l5);
        mLogger.s(TAG, log);
    }
}
