package com.ixnefen.pi_iroom.api;

/**
 * Result of a pzvt (server clock) refresh.
 */
public interface PzvtRefreshCallbackApi {
    /**
     * Receives the outcome code of a refreshPzvt call.
     */
    void onRefreshResult(int refreshResult);
}
