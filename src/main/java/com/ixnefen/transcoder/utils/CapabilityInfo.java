package com.ixnefen.transcoder.utils;

/**
 * Capability report of a stream (JSON from the streaming library): its device level.
 */
public class CapabilityInfo {
    /**
     * There is no setter: the value comes from parsing the JSON and stays 0 until then.
     */
    private int level;

    public int getLevel() {
        return level;
    }
}
