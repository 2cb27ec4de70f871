/*
 * Holds one screenshot request and reports its outcome exactly once: whichever of markSaved,
 * onError or cancel runs first calls the callback, and later calls do nothing.
 */
package com.ixnefen.transcoder.utils;

import com.ixnefen.transcoder.TranscoderCallbacks;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One scheduled screenshot: when (server time) and where it is saved, and the callback told
 * about its outcome exactly once.
 */
public class ScreenshotTask {
    /**
     * Shared by all tasks, so ids are unique within the process and start at 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final long atPzvt;
    private final String path;
    private final TranscoderCallbacks.ScheduledScreenshotCallback callback;
    private boolean done;

    public ScreenshotTask(long atPzvt, String path, TranscoderCallbacks.ScheduledScreenshotCallback callback) {
        this.atPzvt = atPzvt;
        this.path = path;
        this.callback = callback;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public synchronized void markSaved() {
        // The flag is checked and set under the task's lock, and the callback also runs while that
        // lock is held.
        if (!done) {
            done = true;
            callback.onSuccess(id, path);
        }
    }

    public synchronized void onError(Exception e) {
        if (!done) {
            done = true;
            callback.onFail(id, e);
        }
    }

    public synchronized void cancel() {
        if (!done) {
            done = true;
            callback.onCancel(id);
        }
    }
}
