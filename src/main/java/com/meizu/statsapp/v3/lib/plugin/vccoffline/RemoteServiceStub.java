/*
 * Exposes the offline statistics service over Binder by implementing the generated
 * IVccOfflineStatsInterface stub, so calls from client processes land here. Every emitter call is
 * logged and then handed unchanged to one RemoteEmitterWorker, keyed by the caller's package name,
 * which holds the queueing, configuration and callback state. The only state here is that worker
 * and the application context it was built from, both set once in the constructor.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import android.content.Context;
import android.os.RemoteException;

import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback;
import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsInterface;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.net.NetResponse;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.util.List;
import java.util.Map;

/**
 * One instance owns one worker, so all packages that call through this stub share the same worker
 * and its per-package state.
 */
public class RemoteServiceStub extends IVccOfflineStatsInterface.Stub {
    private static final String logTag = "RemoteServiceStub";
    private Context appContext;
    private RemoteEmitterWorker emitterWorker;

    /**
     * Rejects a null context before use, because getApplicationContext is called on it next; the
     * application context is kept so the worker does not hold on to a shorter-lived context.
     */
    public RemoteServiceStub(Context context) {
        Logger.d(logTag, "##### RemoteServiceStub 1");

        if (context == null) {
            throw new IllegalArgumentException("The context is null.");
        }
        this.appContext = context.getApplicationContext();
        this.emitterWorker = new RemoteEmitterWorker(appContext, 1);
        Logger.d(logTag, "##### RemoteServiceStub 2");
    }

    @Override
    @Deprecated
    public void emitterInit(final String packageName, final EmitterConfig config) throws RemoteException {
        Logger.d(logTag, "actually call emitterUpdateConfig packageName:" + packageName + ", config:" + config);
        emitterWorker.updateConfig(packageName, config);
    }

    @Override
    public void emitterAddEvent(final String packageName,final long id, final TrackerPayload payload) throws RemoteException {
        Logger.d(logTag, "emitterAddEvent packageName:" + packageName + ", id:" + id);
        emitterWorker.add(packageName, id, payload);
    }

    @Override
    public void emitterAddEventRealtime(final String packageName,final long id, final TrackerPayload payload) throws RemoteException {
        Logger.d(logTag, "emitterAddEventRealtime packageName:" + packageName + ", id:" + id);
        emitterWorker.addRealtime(packageName,id, payload);
    }

    @Override
    public void emitterBulkAddEvents(final String packageName,final List ids, final List payloads) throws RemoteException {
        Logger.d(logTag, "emitterBulkAddEvents packageName:" + packageName + "ids:" + ids);
        emitterWorker.bulkAdd(packageName,ids, payloads);
    }

    @Override
    public void emitterFlush(String packageName) throws RemoteException {
        Logger.d(logTag, "emitterFlush packageName:" + packageName);
        emitterWorker.flush(packageName);
    }

    @Override
    public void emitterUpdateConfig(String packageName,EmitterConfig config) throws RemoteException {
        Logger.d(logTag, "emitterUpdateConfig packageName:" + packageName+ ", config:" + config);
        emitterWorker.updateConfig(packageName, config);
    }

    @Override
    public String emitterGetUmid(String packageName) throws RemoteException {
        Logger.d(logTag, "emitterGetUmid packageName:" + packageName);
        return emitterWorker.getUmid(packageName);
    }

    @Override
    public void emitterUpdateEventSource(final String sessionId, final String newEventSource) throws RemoteException {
        Logger.d(logTag, "emitterUpdateEventSource sessionId:" + sessionId + ", eventSource:" + newEventSource);
        emitterWorker.updateEventSource(sessionId, newEventSource);
    }

    @Override
    @Deprecated
    public NetResponse netRequest(final String url, final Map headers, final String body) throws RemoteException {
        Logger.d(logTag, "### deprecated netRequest url:" + url + ", headers:" + headers + ", content:" + body);
        return null;
    }

    @Override
    public void setCallback(String packageName, IVccOfflineStatsCallback callback) {
        emitterWorker.setCallback(packageName, callback);
    }
}
