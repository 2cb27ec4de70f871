/*
 * Stores events as rows of one SQLite table reached through a single shared open helper.
 * insertEvent turns a payload into an EventBean, encrypted or not according to the store's switch,
 * and returns the row id; the query methods read rows back as EventBeans in id order; removeEvent
 * and clearOldEventsIfNecessary delete rows. Every public method is synchronized on the store, so
 * one instance runs its reads and writes one at a time. The constructor initialises
 * SimpleCryptoAES before any insert can ask it to encrypt.
 */
package com.meizu.statsapp.v3.lib.plugin.emitter.local.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.meizu.statsapp.v3.lib.plugin.emitter.EventBean;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.secure.SimpleCryptoAES;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker's own SQLite cache: every event is kept here until the statistics service confirms
 * it has stored it, so events survive while the service is unreachable.
 */
public class LocalEventStore {
    private static final String TAG = "LocalEventStore";
    private static final String TABLE = "events";
    /**
     * Example: at 10001 rows the trim keeps the 1000 newest and deletes 9001; at exactly 10000
     * rows nothing is deleted, because the check is a strict greater-than.
     */
    private static final int MAX_EVENTS = 10000;
    private static final int RETAIN_COUNT = 1000;
    private static final String[] COLUMNS = {"_id", "encrypt", "eventSessionId", "eventSource", "eventData", "dateCreated"};

    private SQLiteDatabase database;
    /**
     * The switch only affects later inserts; each row keeps its own encrypt column, so one table
     * can hold encrypted and plain rows side by side.
     */
    private boolean encrypt = true;

    public LocalEventStore(Context context) {
        // Must come before any insert, because EventBean.fromPayload calls SimpleCryptoAES.encrypt
        // when encryption is on.
        SimpleCryptoAES.init(context);
        database = Helper.getInstance(context).getWritableDatabase();
    }

    public synchronized void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * Returns the new row id, which is the event id sent to the service, or -1 on failure.
     */
    public synchronized long insertEvent(TrackerPayload payload) {
        // Only a request for encryption; fromPayload falls back to ENCRYPT_NONE when encryption
        // fails, and the stored flag is the bean's, not this switch.
        EventBean bean = EventBean.fromPayload(encrypt ? EventBean.ENCRYPT_AES : EventBean.ENCRYPT_NONE, payload);
        ContentValues values = new ContentValues();
        values.put("encrypt", bean.getEncrypt());
        values.put("eventSessionId", bean.getSessionId());
        values.put("eventSource", bean.getEventSource());
        values.put("eventData", bean.getEventData());
        long id = -1;
        try {
            // SQLiteDatabase.insert returns -1 on its own failures, and a thrown SQLiteException
            // leaves id at -1 as well, so callers only need to test for -1.
            id = database.insert(TABLE, null, values);
        } catch (SQLiteException e) {
            Logger.w(TAG, "insert failed: " + e);
        }
        return id;
    }

    public synchronized boolean removeEvent(long id) {
        // False when no row had that id, for example when it was already removed.
        return database.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)}) == 1;
    }

    /**
     * Past MAX_EVENTS rows only the newest RETAIN_COUNT are kept.
     */
    public synchronized void clearOldEventsIfNecessary() {
        if (DatabaseUtils.queryNumEntries(database, TABLE) > MAX_EVENTS) {
            // AUTOINCREMENT ids only grow, so the highest ids are the newest rows; the subquery
            // picks those 1000 and every other row is deleted.
            database.execSQL("DELETE FROM " + TABLE + " WHERE _id NOT IN (SELECT _id FROM " + TABLE
                    + " ORDER BY _id DESC LIMIT ?)", new Object[]{RETAIN_COUNT});
        }
    }

    public synchronized List<EventBean> getAscEventsLimit(String filter, int limit) {
        return query(filter, null, "_id ASC", limit);
    }

    public synchronized List<EventBean> getDescEventsLimit(String filter, int limit) {
        return query(filter, null, "_id DESC", limit);
    }

    /**
     * Up to limit events whose id is minId or above, oldest first.
     */
    public synchronized List<EventBean> getEvents(long minId, int limit) {
        // minId is inclusive. For example, with minId 5 and limit 3, rows 5, 6 and 7 come back if
        // they exist.
        return query("_id >= ?", new String[]{String.valueOf(minId)}, "_id ASC", limit);
    }

    public synchronized boolean updateEventSource(String sessionId, String eventSource) {
        ContentValues values = new ContentValues();
        values.put("eventSource", eventSource);
        // True when at least one row of that session got the new source; rows already removed keep
        // nothing to update.
        return database.update(TABLE, values, "eventSessionId = ?", new String[]{String.valueOf(sessionId)}) > 0;
    }

    private List<EventBean> query(String selection, String[] args, String orderBy, int limit) {
        List<EventBean> events = new ArrayList<EventBean>();
        // Android's query takes the limit as text; a null selection returns rows without any
        // filter.
        Cursor cursor = database.query(TABLE, COLUMNS, selection, args, null, null, orderBy, String.valueOf(limit));
        while (cursor.moveToNext()) {
            EventBean bean = new EventBean();
            // The indexes follow the order of COLUMNS, so changing that array means changing these
            // reads too.
            bean.setId(cursor.getLong(0));
            bean.setEncrypt(cursor.getInt(1));
            bean.setSessionId(cursor.getString(2));
            bean.setEventSource(cursor.getString(3));
            bean.setEventData(cursor.getString(4));
            bean.setDateCreated(cursor.getString(5));
            events.add(bean);
        }
        cursor.close();
        return events;
    }

    private static class Helper extends SQLiteOpenHelper {
        /**
         * One helper for the whole process, so every store shares the same database connection; it
         * is built from the application context.
         */
        private static Helper instance;

        static synchronized Helper getInstance(Context context) {
            if (instance == null) {
                instance = new Helper(context.getApplicationContext());
            }
            return instance;
        }

        private Helper(Context context) {
            // Schema version 1. onUpgrade does nothing, so raising the version alone changes no
            // table.
            super(context, "statslocal_v3.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // dateCreated is filled in by SQLite's default when a row is inserted; insertEvent
            // never sets it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, encrypt INTEGER, "
                    + "eventSessionId TEXT, eventSource TEXT, eventData TEXT, dateCreated TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
