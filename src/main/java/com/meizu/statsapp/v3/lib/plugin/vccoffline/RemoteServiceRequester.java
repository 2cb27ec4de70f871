/*
 * Singleton proxy that forwards statistics calls from this process to the offline statistics
 * service over a binder. Each public call first goes through bindIfNeeded, which returns the
 * current binder interface or starts a bind, then makes the matching remote call and turns a
 * RemoteException into a logged false or null. Shared state is the volatile service reference
 * written by the connection callbacks, the bound flag guarded by the instance lock, and the
 * per-package config map guarded by its own lock. Callers that need to know when forwarding will
 * work register an IRemoteConnCallback.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback;
import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsInterface;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client side of VccOfflineStatsService. It binds the service on first use; every call made while
 * the service is not connected (or fails) answers false or null and starts a bind. The last
 * config of each package is pushed again whenever the service (re)connects, before the connect
 * callback runs.
 */
public class RemoteServiceRequester {
    private static final String TAG = "RemoteServiceRequester";
    private static RemoteServiceRequester instance;

    public interface IRemoteConnCallback {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private Context context;
    /**
     * Written by the connection callbacks and read by callers on other threads, hence volatile;
     * null means calls cannot be forwarded.
     */
    private volatile IVccOfflineStatsInterface service;
    private IRemoteConnCallback connCallback;
    /**
     * Set from bindService's result and never cleared here, so once a bind succeeds no further
     * bindService call is made, even after a disconnect.
     */
    private boolean bound;
    /**
     * Holds one config per package name; a later update for the same package replaces the earlier
     * one. Guarded by synchronizing on the map itself.
     */
    private final Map<String, EmitterConfig> configs = new HashMap<String, EmitterConfig>();

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.d(TAG, "onServiceConnected " + name);
            service = IVccOfflineStatsInterface.Stub.asInterface(binder);
            Map<String, EmitterConfig> pending;
            // Copying under the lock lets other threads keep adding configs while the replay below
            // runs, without iterating a map that is being changed.
            synchronized (configs) {
                pending = new HashMap<String, EmitterConfig>(configs);
            }
            for (Map.Entry<String, EmitterConfig> entry : pending.entrySet()) {
                // The replay goes through the public method, so each entry is put back into
                // configs unchanged and then sent to the new binder.
                emitterUpdateConfig(entry.getKey(), entry.getValue());
            }
            // Read into a local once so a concurrent setRemoteConnCallback cannot swap the
            // callback between the null check and the call.
            IRemoteConnCallback callback = connCallback;
            if (callback != null) {
                callback.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "onServiceDisconnected " + name);
            // bound stays true here, so calls made from now on start no new bind and return false
            // or null until the system reconnects.
            service = null;
            IRemoteConnCallback callback = connCallback;
            if (callback != null) {
                callback.onServiceDisconnected();
            }
        }
    };

    private RemoteServiceRequester(Context context) {
        this.context = context;
    }

    public static synchronized RemoteServiceRequester getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteServiceRequester(context.getApplicationContext());
        }
        return instance;
    }

    public void setRemoteConnCallback(IRemoteConnCallback callback) {
        this.connCallback = callback;
        // If the service is already connected, this callback is not told about the current
        // connection; only later connect and disconnect events reach it.
        bindIfNeeded();
    }

    /**
     * A live binding is kept: after the service dies the system reconnects it by itself.
     */
    private synchronized IVccOfflineStatsInterface bindIfNeeded() {
        // Example: the first call with no binding sets bound from bindService and still returns
        // null, because onServiceConnected arrives later; a failed bindService leaves bound false,
        // so the next call tries again.
        if (service == null && !bound) {
            bound = context.bindService(new Intent(context, VccOfflineStatsService.class), connection, Context.BIND_AUTO_CREATE);
            Logger.d(TAG, "bindService: " + bound);
        }
        return service;
    }

    public boolean emitterUpdateConfig(String packageName, EmitterConfig config) {
        // Storing before the connection check means a config sent while disconnected is still
        // delivered on the next connect.
        synchronized (configs) {
            configs.put(packageName, config);
        }
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                s.emitterUpdateConfig(packageName, config);
                return true;
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "emitterUpdateConfig: " + e);
        }
        return false;
    }

    public boolean emitterAddEvent(String packageName, long eventId, TrackerPayload payload) {
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                s.emitterAddEvent(packageName, eventId, payload);
                return true;
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "emitterAddEvent: " + e);
        }
        return false;
    }

    public boolean emitterAddEventRealtime(String packageName, long eventId, TrackerPayload payload) {
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                s.emitterAddEventRealtime(packageName, eventId, payload);
                return true;
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "emitterAddEventRealtime: " + e);
        }
        return false;
    }

    public boolean emitterBulkAddEvents(String packageName, List<Long> eventIds, List<TrackerPayload> payloads) {
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                s.emitterBulkAddEvents(packageName, eventIds, payloads);
                return true;
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "emitterBulkAddEvents: " + e);
        }
        return false;
    }

    public boolean emitterFlush(String packageName) {
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                s.emitterFlush(packageName);
                return true;
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "emitterFlush: " + e);
        }
        return false;
    }

    public String emitterGetUmid(String packageName) {
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                // A null returned by the service passes through unchanged, so callers cannot tell
                // it from having no connection.
                return s.emitterGetUmid(packageName);
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "emitterGetUmid: " + e);
        }
        return null;
    }

    public boolean emitterUpdateEventSource(String sessionId, String eventSource) {
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                s.emitterUpdateEventSource(sessionId, eventSource);
                return true;
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "emitterUpdateEventSource: " + e);
        }
        return false;
    }

    public boolean setCallback(String packageName, IVccOfflineStatsCallback callback) {
        IVccOfflineStatsInterface s = bindIfNeeded();
        try {
            if (s != null) {
                s.setCallback(packageName, callback);
                return true;
            }
        } catch (RemoteException e) {
            Logger.w(TAG, "setCallback: " + e);
        }
        return false;
    }
}
