package com.ixnefen.pi_iroom.api;

/**
 * Network reachability of this device.
 */
public interface PIiReachability {
    /**
     * false makes changeBehavior report ERR_DISCONNECTED and send nothing.
     */
    boolean isNetworkAvailable();
}
