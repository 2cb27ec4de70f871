package com.ixnefen.phttp;

/**
 * One PHttp request, ready to be sent.
 */
public interface PHttpRequest {
    /**
     * Sends the request on the client's executor; the result goes to response.
     */
    void enqueue(PHttpCallback response);
}
