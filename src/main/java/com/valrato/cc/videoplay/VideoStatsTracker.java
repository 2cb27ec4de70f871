package com.valrato.cc.videoplay;

import android.os.SystemClock;

import com.valrato.cc.api.Analytics;
import com.valrato.cc.base.BaseApplication;

/**
 * Counts one video as watched when it played to the end after having played for at least
 * percent % of its duration (a seek to the end does not count); the count goes to the usage
 * statistics as "video_watched".
 */
public class VideoStatsTracker {

    private final int percent;
    private final long durationMs;
    private final String videoId;
    private long startedAt = -1;

    public VideoStatsTracker(int percent, long durationMs, String videoId) {
        this.percent = percent;
        this.durationMs = durationMs;
        this.videoId = videoId;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void complete() {
        if (startedAt < 0) {
            return;
        }
        long played = SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1;
        if (durationMs <= 0 || played * 100 >= durationMs * percent) {
            Analytics.sendEvent(BaseApplication.appContext, "video_watched", "id", videoId);
        }
    }
}
