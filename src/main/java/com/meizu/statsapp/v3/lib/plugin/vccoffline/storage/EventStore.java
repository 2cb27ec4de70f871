/*
 * Stores statistics events in a local SQLite database, grouped by package name, together with
 * per-package counters and per-package emitter settings. Events come in one at a time or in a
 * transaction, are read back oldest first in batches of 200 for sending, and are deleted by id
 * once handled. When a package holds more than 10000 events, the oldest are pruned and the newest
 * 1000 are kept. The constructor opens the writable database once; each method checks that it is
 * still open and returns a default (-1, false, 0, null or an empty list) when it is not. Most
 * methods are synchronized on the instance, so their reads and writes do not interleave.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;

import com.meizu.statsapp.v3.lib.plugin.emitter.EmittableEvent;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.emitter.EventBean;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.secure.SimpleCryptoAES;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventStore {

    private static String logTag = "EventStore";

    private Context context;

    private SQLiteDatabase database;
    private EventStoreHelper helper;

    /**
     * Largest number of events getEmittableEvents returns in one call.
     */
    private final int batchSize = 200;
    /**
     * A package's event count must go above this before clearOldEventsIfNecessary deletes
     * anything.
     */
    private final int maxEventsPerPackage = 10000;
    /**
     * Number of newest events, by eventId, kept for a package when pruning runs.
     */
    private final int retainCount = 1000;


    /**
     * Projection used by queryEvents; each column is read back by name, so the order here does not
     * matter.
     */
    private String[] columns = new String[]{"eventId", "packageName", "encrypt", "eventSessionId", "eventSource", "eventData", "dateCreated"};

    public EventStore(Context context) {
        this.context = context;
        // Initialise our encryption / decryption class
        SimpleCryptoAES.init(context);

        // openDatabase must run before the log line below, since that line reads the path from the
        // database it assigns.
        helper = EventStoreHelper.getInstance(context);
        this.openDatabase();
        Logger.d(logTag, "DB Path:" + database.getPath());

    }

    // Quotes a value as an SQL string literal; null becomes the literal 'null'
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Opens only when there is no database yet or it was closed, so a second call keeps the open
     * handle; write-ahead logging is turned on each time a handle is opened.
     */
    private synchronized void openDatabase() {
        if (!this.isDatabaseOpen()) {
            this.database = this.helper.getWritableDatabase();
            this.database.enableWriteAheadLogging();
        }
    }

    private boolean isDatabaseOpen() {
        return this.database != null && this.database.isOpen();
    }

    /**
     * Closes the helper's database; openDatabase is only called from the constructor, so after
     * this every method takes its not-open branch.
     */
    public synchronized void close() {
        this.helper.close();
    }

    /**
     * Returns the new row id, or -1 when the database is closed or locked; other SQLite errors are
     * not caught here. On a constraint conflict the existing row is replaced rather than rejected.
     */
    public synchronized long insertEvent(String packageName, long eventId, TrackerPayload payload) {
        long idx = -1;
        if (this.isDatabaseOpen()) {
            EventBean eventBean = EventBean.fromPayload(2, payload);

            try {
                ContentValues values = new ContentValues();
                values.put("packageName", packageName);
                values.put("eventId", eventId);
                values.put("eventSessionId", eventBean.getSessionId());
                values.put("eventSource", eventBean.getEventSource());
                values.put("encrypt", eventBean.getEncrypt());
                values.put("eventData", eventBean.getEventData());
                idx = this.database.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
        Logger.d(logTag, "succ add event, eventId:" + eventId + ", inserted:" + idx);
        return idx;
    }

    /**
     * Rows are paired by index up to the shorter list: with 3 ids and 2 payloads only the first 2
     * are stored. All inserts share one transaction, so an SQLite error rolls back every row and
     * returns false. Two empty lists give true with nothing written.
     */
    public synchronized boolean bulkInsertEvent(String packageName, List<Long> ids, List<TrackerPayload> payloads) {
        boolean success = false;
        if (this.isDatabaseOpen()) {
            try {
                this.database.beginTransaction();
                for (int i = 0; i < ids.size() && i < payloads.size(); i++) {
                    long id = ids.get(i);

                    TrackerPayload payload = payloads.get(i);
                    EventBean eventBean = EventBean.fromPayload(2, payload);

                    ContentValues values = new ContentValues();
                    values.put("packageName", packageName);
                    values.put("eventId", id);
                    values.put("eventSessionId", eventBean.getSessionId());
                    values.put("eventSource", eventBean.getEventSource());
                    values.put("encrypt", eventBean.getEncrypt());
                    values.put("eventData", eventBean.getEventData());
                    this.database.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                this.database.setTransactionSuccessful();
                success = true;
            } catch (SQLiteException e) {
                // the transaction is rolled back and reported as unsuccessful
            } finally {
                // Runs on success and on failure; without setTransactionSuccessful the end of the
                // transaction rolls it back.
                this.database.endTransaction();
            }
        }
        Logger.d(logTag, "Bulk added events " + ids + " to database, success:" + success);
        return success;
    }

    /**
     * Acts as an upsert on the package row: the insert is ignored on conflict and returns -1, and
     * then only the columns put here are updated, so the traffic value already stored is kept.
     */
    public synchronized void updateLastResetTime(String packageName, long time) {
        if (this.isDatabaseOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("packageName", packageName);
                values.put("lastResetTime", time);
                if (this.database.insertWithOnConflict("emitterMiscellaneous", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    this.database.update("emitterMiscellaneous", values, "packageName=" + quote(packageName), null);
                }
            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same insert-then-update pattern as updateLastResetTime, writing only the traffic column and
     * leaving the stored reset time as it is.
     */
    public synchronized void updateTraffic(String packageName, int traffic) {
        if (this.isDatabaseOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("packageName", packageName);
                values.put("traffic", traffic);
                if (this.database.insertWithOnConflict("emitterMiscellaneous", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    this.database.update("emitterMiscellaneous", values, "packageName=" + quote(packageName), null);
                }
            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the package has no row or the database is closed.
     */
    public synchronized long getLastResetTime(String packageName) {
        long resetTime = 0;
        if (this.isDatabaseOpen()) {
            Cursor curCSR = this.database.query(true, "emitterMiscellaneous", new String[]{"lastResetTime"}, "packageName=" + quote(packageName), null, null, null, null, null);
            if (curCSR.moveToFirst()) {
                resetTime = curCSR.getLong(0);
            }
            curCSR.close();
        }
        return resetTime;
    }

    /**
     * Returns 0 when the package has no row or the database is closed.
     */
    public synchronized int getTraffic(String packageName) {
        int traffic = 0;
        if (this.isDatabaseOpen()) {
            Cursor curCSR = this.database.query(true, "emitterMiscellaneous", new String[]{"traffic"}, "packageName=" + quote(packageName), null, null, null, null, null);
            if (curCSR.moveToFirst()) {
                traffic = curCSR.getInt(0);
            }
            curCSR.close();
        }
        return traffic;
    }

    /**
     * True only when exactly one row went; a missing event, a locked database or a closed one
     * (count left at -1) all give false.
     */
    public synchronized boolean removeEvent(String packageName, long eventId) {
        int numberOfRemovedEvents = -1;
        if (this.isDatabaseOpen()) {
            try {
                numberOfRemovedEvents = this.database.delete("events", "packageName=" + quote(packageName) + " and eventId=" + eventId, null);
            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
        Logger.d(logTag, "Removed event, packageName:" + packageName + ", eventId:" + eventId);
        return (numberOfRemovedEvents == 1);
    }

    /**
     * Example: with eventIds 1 to 10001 stored for a package, the count 10001 is above 10000, so
     * every row but the newest 1000 (ids 9002 to 10001) is deleted. With exactly 10000 rows
     * nothing happens.
     */
    public synchronized void clearOldEventsIfNecessary(String packageName) {

        if (this.isDatabaseOpen()) {
            try {
                long numberOfSavedEvents = getEventsCountForPackageName(packageName);
                if (numberOfSavedEvents > this.maxEventsPerPackage) {
                    Logger.d(logTag, "clear old events, amount of events currently in the database: " + numberOfSavedEvents);
                    this.database.execSQL("delete from events where (packageName = " + quote(packageName) + ") " +
                            "AND (eventId not in (" +
                            "select eventId from events " +
                            "where (packageName = " + quote(packageName) + ") " +
                            "order by eventId desc limit " + retainCount + "))");
                }
            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The orderBy argument can carry a LIMIT clause as well, since it is appended after ORDER BY;
     * for example "eventId ASC LIMIT 200" gives the 200 lowest ids.
     */
    private synchronized List<EventBean> queryEvents(String table, String filter, String orderBy) {

        List<EventBean> events = new ArrayList<EventBean>();
        if (this.isDatabaseOpen()) {
            Cursor cursor = database.query(table, columns, filter, null, null, null, orderBy);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    EventBean eventBean = new EventBean();
                    // eventId is read as a long here, as it is stored and passed around as a
                    // long.
                    eventBean.setId(cursor.getLong(cursor.getColumnIndex("eventId")));
                    eventBean.setSessionId(cursor.getString(cursor.getColumnIndex("eventSessionId")));
                    eventBean.setEventSource(cursor.getString(cursor.getColumnIndex("eventSource")));
                    eventBean.setEncrypt(cursor.getInt(cursor.getColumnIndex("encrypt")));
                    eventBean.setEventData(cursor.getString(cursor.getColumnIndex("eventData")));
                    eventBean.setDateCreated(cursor.getString(cursor.getColumnIndex("dateCreated")));
                    events.add(eventBean);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return events;
    }


    /**
     * Distinct query, so each package appears once; on an empty table moveToFirst leaves the
     * cursor after the last row and the loop adds nothing.
     */
    public synchronized List<String> getPackageNames() {
        List<String> pkgs = new ArrayList<String>();
        if (this.isDatabaseOpen()) {
            Cursor cursor = database.query(true, "events", new String[]{"packageName"}, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pkgs.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return pkgs;
    }


    public synchronized long getEventsCountForPackageName(String packageName) {
        return this.countRows("events", "packageName=" + quote(packageName));
    }

    /**
     * The query text is used as the WHERE clause of a row count.
     */
    private synchronized long countRows(String table, String query) {
        return DatabaseUtils.queryNumEntries(this.database, table, query);
    }

    /**
     * Reads at most 200 of the package's lowest eventIds. Rows whose payload cannot be rebuilt are
     * skipped but stay in the table, so fewer than 200 results does not mean the package has fewer
     * rows left.
     */
    public synchronized ArrayList<EmittableEvent> getEmittableEvents(String packageName) {
        ArrayList<EmittableEvent> emittableEvents = new ArrayList<EmittableEvent>();
        List<EventBean> events = this.getOldestEvents("packageName=" + quote(packageName), batchSize);
        for (EventBean event : events) {
            long eventId = event.getId();
            TrackerPayload payload = EventBean.toPayload(event);
            if (payload != null) {
                emittableEvents.add(new EmittableEvent(packageName, eventId, payload));
            }
        }
        return emittableEvents;
    }

    /**
     * Newest first: highest eventId first, up to limit rows.
     */
    private synchronized List<EventBean> getNewestEvents(String filter, int limit) {
        return this.queryEvents("events", filter, "eventId DESC LIMIT " + limit);
    }

    private synchronized List<EventBean> getOldestEvents(String filter, int limit) {
        return this.queryEvents("events", filter, "eventId ASC LIMIT " + limit);
    }

    /**
     * Updates every stored event with this session id, whatever its package; true when at least
     * one row changed. This method is not synchronized.
     */
    public boolean updateEventSource(final String sessionId, final String newEventSource) {
        if (this.isDatabaseOpen()) {
            try {
                ContentValues v = new ContentValues();
                v.put("eventSource", newEventSource);
                int update = this.database.update("events", v, "eventSessionId=" + quote(sessionId), null);
                return (update > 0);
            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Booleans are stored as 1 or 0. A conflicting row for the same key is replaced, so a later
     * call overwrites the earlier settings. Returns the row id, or -1 when closed or locked.
     */
    public long insertEmitterConfig(String packageName, EmitterConfig emitterConfig) {
        long inserted = -1;
        if (this.isDatabaseOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put("packageName", packageName);
                values.put("active", emitterConfig.isActive() ? 1 : 0);
                values.put("flushOnStart", emitterConfig.isFlushOnStart() ? 1 : 0);
                values.put("flushOnCharge", emitterConfig.isFlushOnCharge() ? 1 : 0);
                values.put("flushOnReconnect", emitterConfig.isFlushOnReconnect() ? 1 : 0);
                values.put("flushDelayInterval", emitterConfig.getFlushDelayInterval());
                values.put("flushCacheLimit", emitterConfig.getFlushCacheLimit());
                values.put("flushMobileTrafficLimit", emitterConfig.getFlushMobileTrafficLimit());
                values.put("pkgKey", emitterConfig.getPkgKey());
                inserted = this.database.insertWithOnConflict("emitterConfig", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            } catch (SQLiteDatabaseLockedException ex) {
                ex.printStackTrace();
            }
        }
        Logger.d(logTag, "inserted emitter config:" + inserted);
        return inserted;
    }


    /**
     * The package name is passed as a bound argument here, not quoted into the text. A config is
     * built only when exactly one row matches: pkgKey goes to the constructor and readFromCursor
     * fills in the rest from the same row; otherwise null is returned.
     */
    public EmitterConfig getEmitterConfig(final String packageName) {
        EmitterConfig config = null;
        if (this.isDatabaseOpen()) {
            Cursor cursor = this.database.query(true, "emitterConfig", null, "packageName = ?", new String[]{packageName}, null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() == 1) {
                String pkgKey = cursor.getString(cursor.getColumnIndex("pkgKey"));
                config = new EmitterConfig(pkgKey);
                config.readFromCursor(cursor);
            }
            cursor.close();
        }
        Logger.d(logTag, "get emitter config, packageName: " + packageName + ", config: " + config);
        return config;
    }


}
