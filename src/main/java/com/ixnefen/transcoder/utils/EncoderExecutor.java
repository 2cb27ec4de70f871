/*
 * Runs encoder tasks one at a time, in submission order, on a single thread named encoder.
 */
package com.ixnefen.transcoder.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread the video encoders drain their output on.
 */
public class EncoderExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "encoder"));

    public void execute(Runnable task) {
        // After shutdown, new tasks are silently dropped instead of rejected.
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
