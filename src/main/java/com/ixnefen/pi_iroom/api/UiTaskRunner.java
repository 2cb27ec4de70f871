package com.ixnefen.pi_iroom.api;

import java.util.concurrent.Callable;

/**
 * Runs work on the platform UI thread.
 */
public interface UiTaskRunner {
    /**
     * Does not wait. PeerBase queues player play, pause and stop through it.
     */
    void runOnUi(Runnable task);

    /**
     * Runs task on the UI thread and waits for its result (null if it failed).
     */
    <T> T callOnUi(Callable<T> task);
}
