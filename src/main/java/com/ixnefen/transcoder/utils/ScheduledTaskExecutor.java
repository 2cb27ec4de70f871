/*
 * A scheduled pool with a fixed core size whose threads are daemons named transcoder-1,
 * transcoder-2 and so on.
 */
package com.ixnefen.transcoder.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * The transcoder's control thread(s); every public transcoder call is queued here.
 */
public class ScheduledTaskExecutor extends ScheduledThreadPoolExecutor {
    public ScheduledTaskExecutor(int threads) {
        super(threads, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "transcoder-" + (++count));
                // Daemon threads do not keep the process alive.
                t.setDaemon(true);
                return t;
            }
        });
    }
}
