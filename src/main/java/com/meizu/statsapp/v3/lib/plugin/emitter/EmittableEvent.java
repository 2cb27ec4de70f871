package com.meizu.statsapp.v3.lib.plugin.emitter;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

/**
 * A stored event ready to be sent: its package, its store id and its payload.
 */
public class EmittableEvent {
    private String packageName;
    private long id;
    private TrackerPayload payload;

    public EmittableEvent(String packageName, long id, TrackerPayload payload) {
        this.packageName = packageName;
        this.id = id;
        this.payload = payload;
    }

    /**
     * Returns the values given at construction; the payload is the same object, not a copy.
     */
    public long getId() {
        return id;
    }

    public TrackerPayload getPayload() {
        return payload;
    }
}
