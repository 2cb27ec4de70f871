/*
 * Keeps room server change_refresh answers fetched ahead of a join, keyed by room id, in one
 * insertion-ordered map that every map-touching method guards with this object's lock.
 * preloadChangeRefresh stores an answer the caller already has, while preloadCmds posts the
 * request on a new thread and, on success, stores the answer through preloadChangeRefresh. take
 * hands each entry out once and only while it is no older than the TTL. trim drops the
 * earliest-inserted entries whenever the map exceeds its capacity.
 */
package com.ixnefen.pi_iroom.core;

import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.PIiLiveBaseApi;
import com.ixnefen.pi_iroom.data.ChangeRefreshRequestSpec;
import com.ixnefen.pi_iroom.data.ChangeRefreshResultSpec;
import com.ixnefen.pi_iroom.data.CmdSpec;
import com.ixnefen.pi_iroom.impl.MonotonicClock;
import com.ixnefen.pi_iroom.utils.JsonConverter;
import com.ixnefen.pi_iroom.utils.RsCallback;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of room server answers fetched ahead of a join (preload), by room id. An entry is used
 * once, and only while younger than the TTL; the oldest entries go when the capacity is reached.
 */
public class RsCacheManager {
    public static final String PATH_CHANGE_REFRESH = "/rooms/memberships/change_refresh/";
    private static final String TAG = "RsCacheManager";

    /**
     * One stored answer with the clock time it was stored; take compares that time against the
     * TTL.
     */
    private static final class Entry {
        final ChangeRefreshRequestSpec request;
        final ChangeRefreshResultSpec result;
        final long timeMs;
        final int rxMediaType;

        Entry(ChangeRefreshRequestSpec request, ChangeRefreshResultSpec result, long timeMs, int rxMediaType) {
            this.request = request;
            this.result = result;
            this.timeMs = timeMs;
            this.rxMediaType = rxMediaType;
        }
    }

    private final PIiLiveBaseApi liveBase;
    private final MonotonicClock clock;
    private final JsonConverter jsonConverter;
    private final Logger logger;
    private final String deviceId;
    private final String clientSdkVersion;
    /**
     * Insertion order is what lets trim evict the oldest entries first; read or write it only
     * while holding this object's lock.
     */
    private final Map<String, Entry> cache = new LinkedHashMap<>();
    /**
     * Defaults: answers live 10 seconds, at most 8 rooms are kept.
     */
    private volatile long cacheTtlMs = 10_000;
    private volatile int cacheCapacity = 8;

    public RsCacheManager(PIiLiveBaseApi liveBase, MonotonicClock clock, JsonConverter jsonConverter, Logger logger,
                          String deviceId, String clientSdkVersion) {
        this.liveBase = liveBase;
        this.clock = clock;
        this.jsonConverter = jsonConverter;
        this.logger = logger;
        this.deviceId = deviceId;
        this.clientSdkVersion = clientSdkVersion;
    }

    public PIiLiveBaseApi getLiveBase() {
        return liveBase;
    }

    public void setCacheTtl(long ttlMs) {
        cacheTtlMs = ttlMs;
    }

    public synchronized void setCacheCapacity(int capacity) {
        // Trimming at once means lowering the capacity from 8 to 5 with 8 entries stored drops the
        // 3 oldest right away.
        cacheCapacity = capacity;
        trim();
    }

    /**
     * Stores an answer the app already has for roomId. interruptOld replaces an existing entry.
     */
    public synchronized void preloadChangeRefresh(int ndSelect, String roomId, ChangeRefreshRequestSpec request,
                                                  ChangeRefreshResultSpec result, boolean interruptOld,
                                                  int rxMediaType) {
        String key = keyOf(roomId, request);
        if (!interruptOld && cache.containsKey(key)) {
            return;
        }
        // Removing before putting moves a replaced entry to the end of the order, so it counts as
        // newest and is evicted last.
        cache.remove(key);
        cache.put(key, new Entry(request, result, clock.nowMs(), rxMediaType));
        trim();
    }

    /**
     * Asks the room server for the answer to cmds in the background and stores it for roomId.
     */
    public void preloadCmds(int ndSelect, String roomId, String sn, List<CmdSpec> cmds, int rxMediaType) {
        ChangeRefreshRequestSpec request = ChangeRefreshRequestSpec.change(clientSdkVersion, deviceId,
                PIiRoomShared.getGroupId(), sn, false, cmds, "", "");
        // The blocking post, with its retries, runs on its own thread, so the caller returns at
        // once and the answer lands in the cache later.
        new Thread(() -> new RoomServerClient(clientSdkVersion, deviceId, this, jsonConverter, logger, TAG)
                .post(PATH_CHANGE_REFRESH, jsonConverter.changeRefreshRequestToJson(request), new RsCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        ChangeRefreshResultSpec result = jsonConverter.parseChangeRefreshResult(response);
                        // Only a parsed answer with a success result is stored, and it replaces
                        // any older entry for the room.
                        if (result != null && result.rs_result() == PIiRoomShared.RS_RESULT_SUCCESS) {
                            preloadChangeRefresh(ndSelect, roomId, request, result, true, rxMediaType);
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        logger.e(TAG, "preload " + roomId + " failed: " + code);
                    }
                }), "rs-preload").start();
    }

    /**
     * The fresh cached answer for roomId (removed from the cache), or null.
     */
    public synchronized ChangeRefreshResultSpec take(String roomId) {
        // The entry is removed even when stale, so a stale answer is never returned later.
        Entry entry = cache.remove(roomId);
        // With a 10000 ms TTL, an entry stored at 1000 is returned at 11000 (age 10000) but not at
        // 11500 (age 10500).
        if (entry == null || clock.nowMs() - entry.timeMs > cacheTtlMs) {
            return null;
        }
        logger.s(TAG, "cache hit " + roomId);
        return entry.result;
    }

    private static String keyOf(String roomId, ChangeRefreshRequestSpec request) {
        // The key is the first room's srid when the request names rooms, so take must be given
        // that srid to find the entry.
        if (request != null && request.rooms() != null && !request.rooms().isEmpty()) {
            return request.rooms().get(0).getSrid();
        }
        return roomId;
    }

    private void trim() {
        Iterator<String> it = cache.keySet().iterator();
        // A negative capacity is treated as 0 and empties the map.
        while (cache.size() > Math.max(0, cacheCapacity) && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
