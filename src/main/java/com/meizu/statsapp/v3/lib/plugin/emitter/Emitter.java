package com.meizu.statsapp.v3.lib.plugin.emitter;

import android.content.Context;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

/**
 * Hands a tracker's events on for sending; config is the package's EmitterConfig, keyed by the
 * package key given at construction.
 */
public abstract class Emitter {
    protected Context context;
    protected EmitterConfig config;

    public Emitter(Context context, String pkgKey) {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context. A null context throws here.
        this.context = context.getApplicationContext();
        // Starts from EmitterConfig's defaults until updateConfig changes them.
        this.config = new EmitterConfig(pkgKey);
    }

    public abstract void init();

    /**
     * Applies the sending switch, the flush interval and the flush count to config, and the
     * encryption switch to the local store; the debug, upload and database limits are not part of
     * the emitter config.
     */
    public void updateConfig(boolean isActive, boolean isDebug, boolean isUploadEvent, boolean isEncrypt,
                             long dbMaxAge, int dbMaxCount, long timeInterval, int countInterval) {
        config.setActive(isActive);
        config.setFlushDelayInterval(timeInterval);
        config.setFlushCacheLimit(countInterval);
        // The encryption switch goes to the subclass's local store rather than into config.
        setEncrypt(isEncrypt);
    }

    public abstract void add(TrackerPayload payload);

    public abstract void addRealtime(TrackerPayload payload);

    public abstract void addNeartime(TrackerPayload payload);

    public abstract void flush();

    public abstract String getUmid();

    public abstract void updateEventSource(String sessionId, String eventSource);

    public abstract void setEncrypt(boolean isEncrypt);
}
