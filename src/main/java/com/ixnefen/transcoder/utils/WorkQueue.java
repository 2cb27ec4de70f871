package com.ixnefen.transcoder.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The media thread(s): capture and encoder work runs here, off the control thread.
 */
public class WorkQueue {
    private final ExecutorService executor;

    public WorkQueue(int threads) {
        // Daemon threads, so an idle pool never keeps the process alive on its own.
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "media");
            t.setDaemon(true);
            return t;
        });
    }

    public void execute(Runnable task) {
        // Work handed in after shutdown() is dropped instead of throwing
        // RejectedExecutionException.
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
