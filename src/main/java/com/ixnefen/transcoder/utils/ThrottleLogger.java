/*
 * Thins out repeated events by letting log() return true for one call in every interval, and keeps
 * the times of the last two such calls so callers can print elapsed time and event rate.
 */
package com.ixnefen.transcoder.utils;

public class ThrottleLogger {
    private final int mInterval;
    private int mOccurs;
    private long mThisLogTimeMillis;
    private long mLastLogTimeMillis;
    public ThrottleLogger(int interval){
        this.mInterval = interval;
        mOccurs = 0;
    }
    public boolean log(){
        mOccurs++;
        // True on calls 1, interval+1, 2·interval+1 and so on, so an interval of 100 logs calls 1,
        // 101 and 201; an interval of 0 makes the modulo throw ArithmeticException.
        boolean result = mOccurs % mInterval == 1;
        if(result){
            mLastLogTimeMillis = mThisLogTimeMillis;
            mThisLogTimeMillis = System.currentTimeMillis();
        }
        return result;
    }
    public void reset(){
        // Only the counter restarts, the timestamps are kept, so the next log() returns true
        // again.
        mOccurs = 0;
    }

    public int occurs(){
        return mOccurs;
    }
    public long millisSinceLastLog(){
        return mThisLogTimeMillis - mLastLogTimeMillis;
    }
    public float secondsSinceLastLog(){
        return (mThisLogTimeMillis - mLastLogTimeMillis) / 1000.0f;
    }
    public String averageInterval(){
        return LogUtil.string(averageIntervalValue(), 2);
    }
    /**
     * interval events divided by the seconds between the last two logged calls, that is events per
     * second: 100 events over 2.5 s gives 40; it returns -1 when no time has elapsed.
     */
    public float averageIntervalValue(){
        float sinceLastLog = secondsSinceLastLog();
        if(sinceLastLog <= 0){
            return -1;
        }
        return mInterval / sinceLastLog;
    }
}
