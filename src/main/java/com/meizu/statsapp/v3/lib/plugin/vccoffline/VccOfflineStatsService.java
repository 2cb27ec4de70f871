package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The offline statistics service: every client binds the same RemoteServiceStub, which stores
 * events per package and uploads them to the statistics server.
 */
public class VccOfflineStatsService extends Service {
    /**
     * Static, so every bind and every service instance hands out the same stub. It is built with
     * the context of the first instance that is bound.
     */
    private static RemoteServiceStub stub;

    @Override
    public IBinder onBind(Intent intent) {
        // The class lock guards the static field across service instances.
        synchronized (VccOfflineStatsService.class) {
            if (stub == null) {
                stub = new RemoteServiceStub(this);
            }
        }
        return stub;
    }
}
