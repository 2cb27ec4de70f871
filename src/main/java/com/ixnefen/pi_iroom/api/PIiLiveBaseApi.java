package com.ixnefen.pi_iroom.api;

/**
 * Platform access to the live base library: room server posts, the server clock (pzvt) and its
 * timer.
 */
public interface PIiLiveBaseApi {
    void setForegroundStatus(int status);

    void togglePzvtFrequency(int high);

    /**
     * Posts body to the room server path url; returns the response body, or null on failure.
     */
    String postRoomServer(int method, String url, String headers, String body, int timeout);

    /**
     * A negative value is read as an unknown clock by PeerBase.getStatusInfoInternal.
     */
    long getPzvt();

    /**
     * The returned int is the id that psRemoveTask takes.
     */
    int psAddTask(PsTimerCallbackApi taskCallback, long interval, String identity);

    int psRemoveTask(int taskId);

    void refreshPzvt(int reason, PzvtRefreshCallbackApi onRefreshPzvt);
}
