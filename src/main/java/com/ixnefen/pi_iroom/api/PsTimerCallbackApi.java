/*
 * Run when a task added through PIiLiveBaseApi.psAddTask fires.
 */
package com.ixnefen.pi_iroom.api;

public interface PsTimerCallbackApi {
    void onFired();
}
