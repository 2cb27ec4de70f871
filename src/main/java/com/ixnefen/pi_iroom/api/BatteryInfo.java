package com.ixnefen.pi_iroom.api;

/**
 * Battery state of the device (reported with the join log line).
 */
public interface BatteryInfo {
    /**
     * Battery level in percent, -1 when unknown.
     */
    int getBatteryLevel();
}
