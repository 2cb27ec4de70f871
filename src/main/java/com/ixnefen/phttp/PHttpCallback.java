package com.ixnefen.phttp;

/**
 * Result callback of a PHttp request.
 */
public interface PHttpCallback {
    void onSuccess(String body);

    /**
     * Receives the exception the request failed with.
     */
    void onFailure(Exception e);
}
