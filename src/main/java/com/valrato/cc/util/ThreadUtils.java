/*
 * Hands out one shared cached thread pool, created lazily and created again if something has shut
 * it down.
 */
package com.valrato.cc.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's pool for short background jobs (timers, lookups).
 */
public class ThreadUtils {

    private static ExecutorService executorService;

    /**
     * Being synchronized keeps two first callers from each creating a pool.
     */
    public static synchronized ExecutorService getExecutorService() {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }
}
