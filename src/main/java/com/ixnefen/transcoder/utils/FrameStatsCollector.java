/*
 * Counts frames per sink and, once a report interval has passed, logs each sink's average rate and
 * starts a new period. All access is synchronized.
 */
package com.ixnefen.transcoder.utils;

import android.util.SparseIntArray;

import com.ixnefen.transcoder.PSLog;

/**
 * Counts the frames handed to each sink and logs the rate once per report interval.
 */
public class FrameStatsCollector {
    private final int mediaType;
    private final long reportIntervalMs;
    private final SparseIntArray frames = new SparseIntArray();
    private long periodStartMs = System.currentTimeMillis();

    public FrameStatsCollector(int mediaType, long reportIntervalMs) {
        this.mediaType = mediaType;
        this.reportIntervalMs = reportIntervalMs;
    }

    public synchronized void recordFrame(int sinkId) {
        // A sink not yet seen reads as 0, so its first frame stores 1.
        frames.put(sinkId, frames.get(sinkId) + 1);
        long now = System.currentTimeMillis();
        // A report happens only on the first frame after the interval has passed; an interval of 0
        // or less never reports.
        if (reportIntervalMs > 0 && now - periodStartMs >= reportIntervalMs) {
            for (int i = 0; i < frames.size(); i++) {
                // 150 frames over 5000 ms log as 150 * 1000 / 5000 = 30 fps. The elapsed time is
                // at least the positive interval, so it is never zero.
                PSLog.s("FrameStats", LogUtil.mediaType(mediaType) + " sink " + frames.keyAt(i) + ": "
                        + frames.valueAt(i) * 1000L / (now - periodStartMs) + " fps");
            }
            frames.clear();
            periodStartMs = now;
        }
    }
}
