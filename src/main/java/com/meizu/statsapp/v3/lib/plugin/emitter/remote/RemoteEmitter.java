/*
 * Sends tracker events to a remote statistics service through the RemoteServiceRequester
 * singleton, keeping a copy of each accepted event in a LocalEventStore. Each event is inserted
 * locally first, and its local id travels with the payload. The service confirms delivery through
 * VccOfflineStatsCallback, which deletes the confirmed ids from the local store. When the service
 * connects, the callback is registered and a background thread replays the cached events in
 * batches, so events kept while disconnected still reach the service.
 */
package com.meizu.statsapp.v3.lib.plugin.emitter.remote;

import android.content.Context;
import android.os.RemoteException;

import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback;
import com.meizu.statsapp.v3.lib.plugin.emitter.Emitter;
import com.meizu.statsapp.v3.lib.plugin.emitter.EventBean;
import com.meizu.statsapp.v3.lib.plugin.emitter.local.storage.LocalEventStore;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;
import com.meizu.statsapp.v3.lib.plugin.vccoffline.RemoteServiceRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 发送日志到远程服务
 *
 */
public class RemoteEmitter extends Emitter implements RemoteServiceRequester.IRemoteConnCallback {

    private static final String TAG = "RemoteEmitter";

    /**
     * Identifies this app to the remote service; it is passed with every config, event, flush and
     * umid request.
     */
    private String packageName;

    /**
     * 是否远程配置已完成
     */
    private boolean remoteConfigured = false;

    /**
     * 同步本地缓存日志到远程时的互斥标志
     */
    private AtomicBoolean syncing;

    /**
     * Holds events until the service confirms them; rows are removed only by the callbacks in
     * VccOfflineStatsCallback.
     */
    private LocalEventStore eventStore;

    private VccOfflineStatsCallback offlineStatsCallback;

    public RemoteEmitter(Context ctx, String namespace) {
        super(ctx, namespace);

        packageName = ctx.getPackageName();

        eventStore = new LocalEventStore(ctx);
        syncing = new AtomicBoolean(false);

        // One callback instance is kept, so the same object is registered again on every
        // reconnection.
        offlineStatsCallback = new VccOfflineStatsCallback();

        // 设置远程连接监听回调
        RemoteServiceRequester.getInstance(ctx).setRemoteConnCallback(this);
    }

    /**
     * Pushes the current config to the service; a false result leaves remoteConfigured false so
     * add retries the push later.
     */
    @Override
    public void init() {
        Logger.d(TAG, "remoteInit, packageName; " + packageName + ", config: " + config);

        // 配置日志
        boolean result = RemoteServiceRequester.getInstance(context)
                .emitterUpdateConfig(packageName, config);
        remoteConfigured = result;
    }

    @Override
    public void updateConfig(boolean isActive, boolean isDebug,
            boolean isUploadEvent, boolean isEncrypt, long dbMaxAge,
            int dbMaxCount, long timeInterval, int countInterval) {
        // The base class applies the new values first, so the config pushed below already carries
        // them.
        super.updateConfig(isActive, isDebug, isUploadEvent, isEncrypt, dbMaxAge, dbMaxCount,
                timeInterval, countInterval);

        Logger.d(TAG, "remoteUpdateConfig, packageName; " + packageName + ", config: " + config);

        boolean result = RemoteServiceRequester.getInstance(context)
                .emitterUpdateConfig(packageName, config);
        this.remoteConfigured = result;
    }

    @Override
    public void add(TrackerPayload payload) {
        Logger.d(TAG, "add payload:" + payload.toString());

        // Inactive emitters drop the event without storing it locally or remotely.
        if (!config.isActive()) {
            return;
        }

        // The returned id links the remote copy to this local row, so the service's confirmation
        // can delete exactly this row.
        long eventId = eventStore.insertEvent(payload);

        // 添加事件到远程服务
        boolean result = RemoteServiceRequester.getInstance(context)
                .emitterAddEvent(packageName, eventId, payload);
        // The config push is retried only after an add succeeds, meaning the service was
        // reachable.
        if (result && !remoteConfigured) {
            // 未配置就先进行配置
            remoteConfigured = RemoteServiceRequester.getInstance(context)
                    .emitterUpdateConfig(packageName, config);
        }
    }

    @Override
    public void addRealtime(TrackerPayload payload) {
        Logger.d(TAG, "addRealtime payload:" + payload.toString());

        if (!config.isActive()) {
            return;
        }

        // Unlike add, the send result is ignored here and no config retry happens.
        long eventId = eventStore.insertEvent(payload);

        // 添加事件到远程服务
        RemoteServiceRequester.getInstance(context)
                .emitterAddEventRealtime(packageName, eventId, payload);
    }

    @Override
    public void addNeartime(TrackerPayload payload) {
        Logger.d(TAG, "addNeartime payload:" + payload.toString());

        if (!config.isActive()) {
            return;
        }

        // Near-time events take the same path as real-time ones.
        addRealtime(payload);
    }

    @Override
    public void flush() {
        Logger.d(TAG, "flush");

        // 发送刷新请求
        RemoteServiceRequester.getInstance(context).emitterFlush(packageName);
    }

    /**
     * 将缓存在本地的事件提交到远程服务
     */
    private void syncCachedEventsToRemote() {
        // A new thread runs on every connection; the syncing flag makes a second concurrent run
        // skip its work instead of sending duplicates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 防止该操作重入
                if (syncing.compareAndSet(false, true)) {
                    try {
                        // Old rows are pruned before the id range is read, so pruned events are
                        // not replayed.
                        eventStore.clearOldEventsIfNecessary();

                        // The oldest id starts the replay; -1 marks an empty store.
                        List<EventBean> openEventBeans = eventStore.getAscEventsLimit(null, 1);
                        long openEventId = -1;
                        if (openEventBeans.size() > 0) {
                            openEventId = openEventBeans.get(0).getId();
                        }

                        // The newest id bounds the replay; events added after this read are not
                        // part of this pass.
                        List<EventBean> endEventBeans = eventStore.getDescEventsLimit(null, 1);
                        long endEventId = -1;
                        if (endEventBeans.size() > 0) {
                            endEventId = endEventBeans.get(0).getId();
                        }

                        long minEventId = openEventId;
                        long newEventId = minEventId;
                        long maxEventId = endEventId;
                        // An empty store leaves both ids at -1, and nothing is sent.
                        if (minEventId >= 0 && maxEventId >= 0) {
                            List<EventBean> eventBeans;
                            while (minEventId <= maxEventId) {
                                // Each request reads from minEventId with a limit of 50; for
                                // example, with ids 10 to 120, the first batch might cover 10 to
                                // 59.
                                eventBeans = eventStore.getEvents(minEventId, 50);
                                if (eventBeans.size() > 0) {

                                    List<TrackerPayload> payloads = new ArrayList<>();
                                    List<Long> eventIds = new ArrayList<>();
                                    for (EventBean eventBean : eventBeans) {
                                        TrackerPayload payload = EventBean.toPayload(eventBean);
                                        newEventId = eventBean.getId();

                                        payloads.add(payload);
                                        eventIds.add(newEventId);
                                    }

                                    Logger.d(TAG, "addCachedEventToRemote, eventIds:" + eventIds);
                                    boolean result = RemoteServiceRequester.getInstance(context)
                                            .emitterBulkAddEvents(packageName, eventIds, payloads);
                                    if (result) {
                                        // The next batch starts one past the last id sent; if a
                                        // batch ended at 59, the replay resumes at 60.
                                        newEventId += 1;
                                        minEventId = newEventId;
                                    } else {
                                        // On a failed send the replay stops; unsent events stay in
                                        // the store for the next connection.
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } finally {
                        // Runs even if the replay throws, so later connections can sync again.
                        syncing.compareAndSet(true, false);
                    }
                }
            }
        }).start();
    }

    @Override
    public String getUmid() {
        // The umid comes from the service, not from local state.
        return RemoteServiceRequester.getInstance(context).emitterGetUmid(packageName);
    }

    @Override
    public void updateEventSource(String source, String eventSource) {
        // 先更新本地的
        eventStore.updateEventSource(source, eventSource);

        // 然后更新远程的
        RemoteServiceRequester.getInstance(context).emitterUpdateEventSource(source, eventSource);
    }

    @Override
    public void setEncrypt(boolean isEncrypt) {
        // Affects only the local store; nothing is sent to the service.
        eventStore.setEncrypt(isEncrypt);
    }

    @Override
    public void onServiceConnected() {
        // The callback is registered before the replay starts, so confirmations for replayed
        // batches can delete their rows.
        RemoteServiceRequester.getInstance(context)
                .setCallback(packageName, offlineStatsCallback);

        syncCachedEventsToRemote();
    }

    /**
     * Nothing happens here; add still stores events locally while the service is down.
     */
    @Override
    public void onServiceDisconnected() {
    }

    class VccOfflineStatsCallback extends IVccOfflineStatsCallback.Stub {

        @Override
        public void onRealInsertEvent(String packageName, long eid) throws RemoteException {
            // 数据已提取到服务端，本地可以将这个数据删除了。
            Logger.d(TAG, "onRealInsertEvent2Remote, eventId:" + eid);
            eventStore.removeEvent(eid);
        }

        @Override
        public void onRealBulkInsertEvents(String packageName, List eids) throws RemoteException {
            // 数据已提取到服务端，本地可以将这个数据删除了。
            Logger.d(TAG, "onRealBulkInsertEvents, eventIds:" + eids);
            // The raw list from the service is cast to Long ids, and each one is removed from the
            // local store.
            for (Long eid : (List<Long>) eids) {
                eventStore.removeEvent(eid);
            }
        }

        /**
         * H5 confirmations are ignored, so no local row is removed for them.
         */
        @Override
        public void onRealInsertH5Event(String packageName, long eid) throws RemoteException {

        }
    }
}
