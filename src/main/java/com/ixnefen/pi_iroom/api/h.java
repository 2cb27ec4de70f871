package com.ixnefen.pi_iroom.api;

/**
 * Result of a pzvt (server clock) refresh.
 */
public interface h {
    /**
     * Receives the outcome of PIiLiveBaseApi.refreshPzvt.
     */
    void onRefreshResult(int refreshResult);
}
