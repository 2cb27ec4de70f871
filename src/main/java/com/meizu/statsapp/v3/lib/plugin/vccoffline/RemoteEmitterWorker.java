/*
 * Stores analytics events for each calling package in a local event store and uploads them to a
 * stats server, either one event at a time or in batches. Public entry points hand their work to a
 * scheduled thread pool and return at once. Batch sends for a package are guarded by a per-package
 * AtomicBoolean and start when the stored count reaches a limit, on an explicit flush, or on
 * network-connect and power notifications. Each upload stamps payloads with cseq and umid,
 * compresses them, checks a daily mobile traffic budget, signs the URI and posts it. Stored events
 * are deleted only when the server answers code 200 or 415.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback;
import com.meizu.statsapp.v3.lib.plugin.constants.UxipConstants;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmittableEvent;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterMessageBuilder;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterWorker;
import com.meizu.statsapp.v3.lib.plugin.net.HttpSecureRequester;
import com.meizu.statsapp.v3.lib.plugin.net.NetResponse;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.receiver.EnvironmentReceiver;
import com.meizu.statsapp.v3.lib.plugin.sdk.UmidFetcher;
import com.meizu.statsapp.v3.lib.plugin.utils.NetInfoUtils;
import com.meizu.statsapp.v3.lib.plugin.utils.NetRequestUtil;
import com.meizu.statsapp.v3.lib.plugin.utils.Utils;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;
import com.meizu.statsapp.v3.lib.plugin.vccoffline.storage.EventStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteEmitterWorker extends EmitterWorker implements EnvironmentReceiver.IEnvListener {
    private static final String TAG = "RemoteEmitterWorker";
    /**
     * One flag per package name, created lazily by getFlushLock; the map is a plain HashMap, so it
     * is only read or written inside that synchronized method.
     */
    private Map<String, AtomicBoolean> flushingFlags;
    /**
     * One callback per package; a later setCallback for the same package replaces the earlier one.
     * It is written on the caller's thread and read from pool threads.
     */
    private Map<String, IVccOfflineStatsCallback> callbacks;
    /**
     * All queueing, flushing, config and environment work runs here. With more than one thread,
     * tasks for the same package can run at the same time, which is why batch sends take a
     * per-package flag.
     */
    private ScheduledExecutorService executor;
    private EventStore eventStore;

    /**
     * Registering as an environment listener means network and power changes reach
     * environmentChanged for every package that has data in the store.
     */
    public RemoteEmitterWorker(Context context, int emitterThreadCount) {
        super(context);
        flushingFlags = new HashMap<>();
        callbacks = new HashMap<>();
        executor = Executors.newScheduledThreadPool(emitterThreadCount);
        eventStore = new EventStore(context);
        EnvironmentReceiver.getInstance(context).addEnvListener(this);
    }

    /**
     * The event is persisted first, and a batch is sent in the same task only when the package's
     * stored count reaches its flush limit.
     */
    public void add(final String packageName, final long eventId, final TrackerPayload payload) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                queueEvent(packageName, eventId, payload);
            }
        });
    }

    /**
     * The event is persisted and then posted on its own without waiting for a batch; if that post
     * fails, the stored copy is left for a later batch flush.
     */
    public void addRealtime(final String packageName, final long eventId, final TrackerPayload payload) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                queueEventImmediately(packageName, eventId, payload);
            }
        });
    }

    public void bulkAdd(final String packageName, final List<Long> eventIds, final List<TrackerPayload> payloads) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                queueBulkEvents(packageName, eventIds, payloads);
            }
        });
    }

    /**
     * Sends everything stored for the package regardless of the cache limit, unless another flush
     * for that package currently holds its flag.
     */
    public void flush(final String packageName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                flushQueueByTimer(packageName);
            }
        });
    }

    @Override
    public void environmentChanged(final String envChangeName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleEnvChange(envChangeName);
            }
        });
    }

    /**
     * The config is persisted, not cached; pkgKey, limits and flush flags are read back from the
     * store on each use, so a change takes effect on the next send.
     */
    public void updateConfig(final String packageName, final EmitterConfig emitterConfig) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                storeEmitterConfig(packageName, emitterConfig);
            }
        });
    }

    /**
     * The package name is not used; every package gets the same UMID.
     */
    public String getUmid(String packageName) {
        return UmidFetcher.getInstance(context).getUMID();
    }

    public void setCallback(String packageName, IVccOfflineStatsCallback callback) {
        callbacks.put(packageName, callback);
    }

    /**
     * Synchronized on this, the same monitor getFlushLock uses.
     */
    private synchronized void storeEmitterConfig(String packageName, EmitterConfig config) {
        Logger.d(TAG, "updateConfigInterval: " + packageName + " config: " + config);
        eventStore.insertEmitterConfig(packageName, config);
    }

    /**
     * Returns null when no config was stored for the package, and both send paths then abort with
     * the events left in the store.
     */
    private String getPkgKeyForPackage(String packageName) {
        EmitterConfig emitterConfig = eventStore.getEmitterConfig(packageName);
        if (null != emitterConfig) {
            return emitterConfig.getPkgKey();
        }
        return null;
    }

    /**
     * Only the network-connect and power change names are acted on; any other name is logged and
     * ignored. Each package known to the store is flushed only if its own config enables flushing
     * for that kind of change.
     */
    private void handleEnvChange(String envChangeName) {
        Logger.d(TAG, "environmentChanged. changeName: " + envChangeName);
        List<String> pkgList = eventStore.getPackageNames();
        if ("CHANGE_NAME_NETWORKCONNECT".equals(envChangeName)) {
            for (String pkgName : pkgList) {
                EmitterConfig config = eventStore.getEmitterConfig(pkgName);
                if (null != config && config.isFlushOnReconnect()) {
                    flushQueueOnEnvChange(pkgName);
                }
            }
        } else if ("CHANGE_NAME_POWER".equals(envChangeName)) {
            for (String pkgName : pkgList) {
                EmitterConfig config = eventStore.getEmitterConfig(pkgName);
                if (null != config && config.isFlushOnCharge()) {
                    flushQueueOnEnvChange(pkgName);
                }
            }
        }
    }

    /**
     * Null package or payload is dropped silently. The callback fires only when insertEvent did
     * not return -1, and a RemoteException from it is swallowed so a dead remote caller cannot
     * stop the flush check.
     */
    private void queueEvent(String packageName, long eventId, TrackerPayload payload) {
        if (packageName == null || payload == null) {
            // do nothing for null data.
            return;
        }
        Logger.d(TAG, "Queuing event for sending later, "
                + packageName + " eventId:" + eventId + " payload:" + payload);

        // Old events are pruned before inserting so the new event is not removed by the pruning.
        eventStore.clearOldEventsIfNecessary(packageName);
        long returnCode = eventStore.insertEvent(packageName, eventId, payload);
        if (returnCode != -1L
                && callbacks.containsKey(packageName)) {
            try {
                callbacks.get(packageName).onRealInsertEvent(packageName, eventId);
            } catch (RemoteException ignore) {
            }
        }

        AtomicBoolean lock = getFlushLock(packageName);
        // If another thread already holds the flag, this call skips sending; the new event is
        // already stored and goes out with the next flush.
        if (lock.compareAndSet(false, true)) {
            try {
                if (shouldFlush(packageName)) {
                    ArrayList<EmittableEvent> queueEvents = eventStore.getEmittableEvents(packageName);
                    sendBatch(packageName, queueEvents);
                }
            } finally {
                // Run in finally so an exception in sendBatch cannot leave the package locked
                // forever.
                lock.compareAndSet(true, false);
            }
        }
    }

    /**
     * Storing before sending means sendRealtime only has to delete the row on success; on any
     * failure the event stays for a later batch.
     */
    private void queueEventImmediately(String packageName, long eventId, TrackerPayload payload) {
        if (packageName == null || payload == null) {
            // do nothing for null data.
            return;
        }
        Logger.d(TAG, "Queuing event for sending immediately, "
                + packageName + " eventId:" + eventId + " payload:" + payload);

        eventStore.clearOldEventsIfNecessary(packageName);
        long returnCode = eventStore.insertEvent(packageName, eventId, payload);
        if (returnCode != -1L
                && callbacks.containsKey(packageName)) {
            try {
                callbacks.get(packageName).onRealInsertEvent(packageName, eventId);
            } catch (RemoteException ignore) {
            }
        }

        sendRealtime(packageName, eventId, payload);
    }

    /**
     * Same flow as queueEvent for a list; the callback receives the whole id list and only fires
     * when bulkInsertEvent reports success.
     */
    private void queueBulkEvents(String packageName, List<Long> eventIds, List<TrackerPayload> payloads) {
        if (packageName == null || payloads == null) {
            // do nothing for null data.
            return;
        }
        Logger.d(TAG, "Queuing bulk events for sending immediately, "
                + packageName + " eventIds:" + eventIds + " payloads:" + payloads);

        eventStore.clearOldEventsIfNecessary(packageName);
        boolean result = eventStore.bulkInsertEvent(packageName, eventIds, payloads);
        if (result && callbacks.containsKey(packageName)) {
            try {
                callbacks.get(packageName).onRealBulkInsertEvents(packageName, eventIds);
            } catch (RemoteException ignore) {
            }
        }

        AtomicBoolean lock = getFlushLock(packageName);
        if (lock.compareAndSet(false, true)) {
            try {
                if (shouldFlush(packageName)) {
                    ArrayList<EmittableEvent> queueEvents = eventStore.getEmittableEvents(packageName);
                    sendBatch(packageName, queueEvents);
                }
            } finally {
                lock.compareAndSet(true, false);
            }
        }
    }

    /**
     * Checks run in order: empty input, traffic reset, UMID, pkgKey, then traffic budget. Any
     * failing check returns early and leaves all events stored for a retry.
     */
    private void sendBatch(String packageName, ArrayList<EmittableEvent> events) {
        if (events == null || events.size() == 0 || TextUtils.isEmpty(packageName)) {
            return;
        }

        // Done before checkSendAllowed so a day-old traffic counter is zeroed before being
        // compared with the limit.
        resetTrafficIfNeeded(packageName);
        String umid = UmidFetcher.getInstance(context).fetchOrRequestUMID();
        if (TextUtils.isEmpty(umid)) {
            Logger.d(TAG, "Not flushing data to Server because no umid");
            return;
        }

        String pkgKey = getPkgKeyForPackage(packageName);
        if (TextUtils.isEmpty(pkgKey)) {
            Logger.d(TAG, "Not flushing data to Server because no pkgKey");
            return;
        }

        boolean bSucceed = false;
        ArrayList<Long> eventIds = new ArrayList<>();
        ArrayList<TrackerPayload> payloads = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            EmittableEvent e = events.get(i);
            // cseq is the stored event id, so the server sees the same sequence number the store
            // uses for removal.
            e.getPayload().add("cseq", e.getId());
            e.getPayload().add("umid", umid);
            eventIds.add(e.getId());
            payloads.add(e.getPayload());
        }
        Logger.d(TAG, "sendBatch eventIds: " + Arrays.toString(eventIds.toArray()));
        // The compressed size is what is charged against the mobile traffic budget and what the
        // md5 in the signed URI covers.
        byte[] compressedData = Utils.compress(EmitterMessageBuilder.buildEvents(payloads).getBytes());
        if (!checkSendAllowed(packageName, compressedData)) {
            return;
        }

        String uri = buildSignedUri(UxipConstants.UPLOAD_URL + pkgKey + "/batch", compressedData);
        Logger.d(TAG, "sendDataBatch buildUri " + uri);

        // A null response, a body that is not JSON, or a code other than 200 or 415 all leave
        // bSucceed false.
        NetResponse response = HttpSecureRequester.getInstance(context).postMultipart(uri, null, compressedData);
        try {
            if (null != response && null != response.getResponseBody()) {
                JSONObject res = new JSONObject(response.getResponseBody());
                int code = res.getInt("code");
                if (code == 200) {
                    bSucceed = true;
                    Logger.d(TAG, "Successfully posted to " + UxipConstants.UPLOAD_URL + pkgKey + "/batch");
                    Logger.d(TAG, "Response is: " + response);
                } else if (code == 415) {
                    // 415 marks the data as unacceptable, so the events are deleted rather than
                    // retried forever.
                    bSucceed = true; // delete them from queue. Like a bad request.
                    Logger.d(TAG, "415 data error " + response);
                }
            }
        } catch (JSONException e) {
            Logger.w(TAG, "Exception: " + e.toString() + " - Cause: " + e.getCause());
        }

        if (bSucceed) {
            Logger.d(TAG, "deleting sent events from DB.");
            // Only ids from this batch are removed, so events inserted while the post was in
            // flight stay queued.
            for (long e : eventIds) {
                eventStore.removeEvent(packageName, e);
            }
        } else {
            Logger.d(TAG, "Response is null or failed, unexpected failure posting to " + UxipConstants.UPLOAD_URL + pkgKey + "/batch");
        }
    }

    /**
     * Mirrors sendBatch for a single event, using the one-event message format and the realtime
     * path. It does not take the per-package flush flag.
     */
    private void sendRealtime(String packageName, long eventId, TrackerPayload payload) {
        resetTrafficIfNeeded(packageName);
        String umid = UmidFetcher.getInstance(context).fetchOrRequestUMID();
        if (TextUtils.isEmpty(umid)) {
            Logger.d(TAG, "Not flushing data to Server because no umid");
            return;
        }

        String pkgKey = getPkgKeyForPackage(packageName);
        if (TextUtils.isEmpty(pkgKey)) {
            Logger.d(TAG, "Not flushing data to Server because no pkgKey");
            return;
        }

        boolean bSucceed = false;
        // The caller's eventId becomes cseq, matching the id the event was stored under.
        payload.add("cseq", eventId);
        payload.add("umid", umid);
        byte[] compressedData = Utils.compress(EmitterMessageBuilder.buildOneEvent(payload).getBytes());
        if (!checkSendAllowed(packageName, compressedData)) {
            return;
        }

        Logger.d(TAG, "sendDataRealtime packageName:" + packageName + ", eventId:" + eventId);
        String uri = buildSignedUri(UxipConstants.UPLOAD_URL + pkgKey + "/realtime", compressedData);
        Logger.d(TAG, "sendDataRealtime buildUri " + uri);

        NetResponse response = HttpSecureRequester.getInstance(context).postMultipart(uri, null, compressedData);
        try {
            if (null != response && null != response.getResponseBody()) {
                JSONObject res = new JSONObject(response.getResponseBody());
                int code = res.getInt("code");
                if (code == 200) {
                    bSucceed = true;
                    Logger.d(TAG, "Successfully posted to " + UxipConstants.UPLOAD_URL + pkgKey + "/realtime");
                    Logger.d(TAG, "Response is: " + response);
                } else if (code == 415) {
                    bSucceed = true; // delete them from queue. Like a bad request.
                    Logger.d(TAG, "415 data error " + response);
                }
            }
        } catch (JSONException e) {
            Logger.w(TAG, "Exception: " + e.toString() + " - Cause: " + e.getCause());
        }

        if (!bSucceed) {
            Logger.d(TAG, "Response is null or failed, unexpected failure posting to " + UxipConstants.UPLOAD_URL + pkgKey + "/realtime");
        } else {
            // Deletion happens only after a 200 or 415 answer; otherwise the stored copy waits for
            // the next batch.
            eventStore.removeEvent(packageName, eventId);
        }
    }

    /**
     * Appends md5, ts and nonce, signs those three with the base URI (without query) and appends
     * the result as sign. ts is in seconds; nonce is ts plus a random int, which can be negative,
     * e.g. ts 1000 with nextInt -300 gives nonce 700.
     */
    private String buildSignedUri(String baseUri, byte[] compressedData) {
        Uri.Builder builder = Uri.parse(baseUri).buildUpon();
        Map<String, String> params = new HashMap<>();
        String md5 = Utils.getMD5(compressedData);
        builder.appendQueryParameter("md5", md5);
        params.put("md5", md5);
        long times = System.currentTimeMillis() / 1000;
        String ts = String.valueOf(times);
        builder.appendQueryParameter("ts", ts);
        Random ran = new Random();
        times += ran.nextInt();
        String nonce = String.valueOf(times);
        builder.appendQueryParameter("nonce", nonce);
        params.put("ts", ts);
        params.put("nonce", nonce);
        String sign = NetRequestUtil.sign("POST", baseUri, params, null);
        builder.appendQueryParameter("sign", sign);
        return builder.toString();
    }

    /**
     * Unlike queueEvent, this skips shouldFlush, so everything stored is sent regardless of count;
     * network availability is still checked later in checkSendAllowed.
     */
    private void flushQueueOnEnvChange(String packageName) {
        Logger.d(TAG, "flushQueueInternalWhenEnvChanged, packageName: " + packageName);

        if (packageName == null) {
            return;
        }
        eventStore.clearOldEventsIfNecessary(packageName);
        AtomicBoolean lock = getFlushLock(packageName);
        if (lock.compareAndSet(false, true)) {
            try {
                ArrayList<EmittableEvent> queueEvents = eventStore.getEmittableEvents(packageName);
                sendBatch(packageName, queueEvents);
            } finally {
                lock.compareAndSet(true, false);
            }
        }
    }

    /**
     * Same steps as flushQueueOnEnvChange, reached from flush(); the flag keeps it from
     * overlapping a flush triggered by an insert.
     */
    private void flushQueueByTimer(String packageName) {
        Logger.d(TAG, "flushQueueInternalByTimer, packageName: " + packageName);

        if (packageName == null) {
            return;
        }
        eventStore.clearOldEventsIfNecessary(packageName);
        AtomicBoolean lock = getFlushLock(packageName);
        if (lock.compareAndSet(false, true)) {
            try {
                ArrayList<EmittableEvent> queueEvents = eventStore.getEmittableEvents(packageName);
                sendBatch(packageName, queueEvents);
            } finally {
                lock.compareAndSet(true, false);
            }
        }
    }

    /**
     * Falls back to a limit of 50 when no config is stored. Example: with 49 stored events it
     * returns false; with 50 it returns true if the device is online.
     */
    private boolean shouldFlush(String packageName) {
        long eventSize = eventStore.getEventsCountForPackageName(packageName);
        EmitterConfig emitterConfig = eventStore.getEmitterConfig(packageName);
        int flushCacheLimit = emitterConfig != null ? emitterConfig.getFlushCacheLimit() : 50;

        boolean networkAvailable = NetInfoUtils.isOnline(context);
        Logger.d(TAG, "cacheCheck packageName:" + packageName + " ------------------ "
                + "eventSize:" + eventSize + ", flushCacheLimit:" + flushCacheLimit + ", networkAvailable:" + networkAvailable);
        return (eventSize >= flushCacheLimit) && networkAvailable;
    }

    /**
     * Math.abs makes a clock set back by a day or more also trigger a reset. Example: now minus
     * last reset equal to 90,000,000 ms is at least 86,400,000, so traffic goes to 0 and now
     * becomes the new reset time.
     */
    private void resetTrafficIfNeeded(String packageName) {
        long now = System.currentTimeMillis();
        long lastRestTime = eventStore.getLastResetTime(packageName);
        long intervalTime = Math.abs(now - lastRestTime);
        Logger.d(TAG, "beforeFlush ------------------ "
                + "now:" + now + ", lastResetTime:" + lastRestTime + ", intervalTime:" + intervalTime
                + ", resetTrafficInterval:86400000");
        // traffic counter is reset once a day
        if (intervalTime >= 86400000L) {
            Logger.d(TAG, "do reset traffic");
            eventStore.updateTraffic(packageName, 0);
            eventStore.updateLastResetTime(packageName, now);
        }
    }

    /**
     * Refuses empty data or no network. On Wi-Fi nothing is charged. On mobile a negative limit
     * means unlimited and also records no traffic. Otherwise the size is added before posting, so
     * a failed upload still uses budget. Example with the default 2,097,152: current 2,000,000
     * plus 100,000 exceeds it and is refused; plus 90,000 is allowed and stored as 2,090,000.
     */
    private boolean checkSendAllowed(String packageName, byte[] byteBuf) {
        int flushSize = byteBuf.length;
        boolean active = true;
        boolean networkAvailable = NetInfoUtils.isOnline(context);
        EmitterConfig emitterConfig = eventStore.getEmitterConfig(packageName);

        Logger.d(TAG, "sendCheck ------------------ "
                + "flushSize:" + flushSize + ", active:" + active + ", networkAvailable:" + networkAvailable);
        if (flushSize == 0 || !active || !networkAvailable) {
            Logger.d(TAG, "Not flushing data to Server because no flush data or no flushActive or no network");
            return false;
        }

        boolean isWifi = NetInfoUtils.isWiFiWorking(context);
        int currentTraffic = eventStore.getTraffic(packageName);
        // 2,097,152 bytes is used when the package has no stored config.
        long mobileTrafficLimit = emitterConfig != null ? emitterConfig.getFlushMobileTrafficLimit() : 2097152L;
        Logger.d(TAG, "sendCheck ------------------ "
                + "isWifi:" + isWifi + ", currentTraffic:" + currentTraffic + ", mobileTrafficLimit:" + mobileTrafficLimit);

        if (!isWifi) {
            if (mobileTrafficLimit < 0) { // unlimit traffic
                return true;
            }
            // in 2G,3G,4G net mode,the traffic exceed limits or not
            if ((currentTraffic + flushSize) > mobileTrafficLimit) {
                Logger.d(TAG, "Not flushing data to server because exceed mobileTrafficLimit");
                return false;
            }
            eventStore.updateTraffic(packageName, currentTraffic + flushSize);
            Logger.d(TAG, "flushing data to server currentTraffic:"
                    + currentTraffic + ", flushSize:" + flushSize);
        } else {
            Logger.d(TAG, "flushing data to server in WiFi mode");
        }
        return true;
    }

    /**
     * Synchronized so two threads asking for the same new package get one shared flag instead of
     * two separate ones.
     */
    private synchronized AtomicBoolean getFlushLock(String packageName) {
        AtomicBoolean lock = flushingFlags.get(packageName);
        if (lock == null) {
            lock = new AtomicBoolean(false);
            flushingFlags.put(packageName, lock);
        }
        return lock;
    }

    /**
     * Package-private pass-through that returns the store's own success result.
     */
    boolean updateEventSource(String packageName, String eventSource) {
        return eventStore.updateEventSource(packageName, eventSource);
    }
}
