package com.ixnefen.ps_native;

/**
 * Called from native code each time a task added with psAddTask fires.
 */
public interface PsTimerCallback {
    /**
     * Takes no arguments, so the callback itself identifies its task.
     */
    void onFired();
}
