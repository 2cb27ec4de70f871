/*
 * Defines and opens the SQLite database that holds offline events and per-package emitter state,
 * through one process-wide helper. Its three tables are all keyed by package name: queued events,
 * the last reset time and traffic for each package, and the flush and sampling settings for each
 * package. The schema strings are built from the public column constants, so other storage code
 * can reuse those names in its queries. SQLiteOpenHelper calls onCreate when the file is new, and
 * onUpgrade when the stored version is lower than 2.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

/***
 * offline event database
 *
 */
class EventStoreHelper extends SQLiteOpenHelper {

    private static final String TAG = EventStoreHelper.class.getName();

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open, so each bump needs a matching branch there.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "statsvccoffline_v3.db";

    // table and columns
    public static final String COLUMN_PACKAGE_NAME = "packageName";

    // ------------- events table
    public static final String TABLE_EVENTS = "events";

    public static final String COLUMN_ENCRYPT = "encrypt";
    public static final String COLUMN_EVENT_ID = "eventId";
    public static final String COLUMN_EVENT_SESSION_ID = "eventSessionId";
    public static final String COLUMN_EVENT_SOURCE = "eventSource";
    public static final String COLUMN_EVENT_DATA = "eventData";
    public static final String COLUMN_DATE_CREATED = "dateCreated";

    /**
     * Event rows are unique per (eventId, packageName) pair, so one id may appear once for each
     * package, and a second row with an existing pair violates the constraint. SQLite fills
     * dateCreated with the current UTC time when an insert omits it.
     */
    private static final String CREATE_EVENTS_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS '" + TABLE_EVENTS + "' (" +
                    COLUMN_PACKAGE_NAME + " TEXT, " +
                    COLUMN_EVENT_ID + " BIGINT, " +
                    COLUMN_ENCRYPT + " INTEGER, " +
                    COLUMN_EVENT_SESSION_ID + " TEXT, " +
                    COLUMN_EVENT_SOURCE + " TEXT, " +
                    COLUMN_EVENT_DATA + " TEXT, " +
                    COLUMN_DATE_CREATED + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "unique(" +
                    COLUMN_EVENT_ID + ", " +
                    COLUMN_PACKAGE_NAME +
                    ")" +
                    ")";

    private static final String DROP_EVENTS_TABLE_SQL =
            "DROP TABLE IF EXISTS '" + TABLE_EVENTS + "'";

    // ------------- emitter misc table
    public static final String TABLE_EMITTER_MISCELLANEOUS = "emitterMiscellaneous";

    public static final String COLUMN_LAST_RESET_TIME = "lastResetTime";
    public static final String COLUMN_TRAFFIC = "traffic";

    /**
     * packageName is the primary key, so there is one row per package; writing for a package that
     * already has a row must update or replace it rather than insert.
     */
    private static final String CREATE_EMITTER_MISCELLANEOUS_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS '" + TABLE_EMITTER_MISCELLANEOUS + "' (" +
                    COLUMN_PACKAGE_NAME + " TEXT PRIMARY KEY, " +
                    COLUMN_LAST_RESET_TIME + " BIGINT, " +
                    COLUMN_TRAFFIC + " INTEGER" +
                    ")";

    private static final String DROP_EMITTER_MISCELLANEOUS_TABLE_SQL =
            "DROP TABLE IF EXISTS '" + TABLE_EMITTER_MISCELLANEOUS + "'";

    // ------------- emitter config table
    public static final String TABLE_EMITTER_CONFIG = "emitterConfig";
    public static final String TABLE_TEMP_EMITTER_CONFIG = "temp_emitterConfig";

    public static final String COLUMN_SAMPLING = "sampling";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_FLUSH_ON_START = "flushOnStart";
    public static final String COLUMN_FLUSH_ON_CHARGE = "flushOnCharge";
    public static final String COLUMN_FLUSH_ON_RECONNECT = "flushOnReconnect";
    public static final String COLUMN_FLUSH_DELAY_INTERVAL = "flushDelayInterval";
    public static final String COLUMN_FLUSH_CACHE_LIMIT = "flushCacheLimit";
    public static final String COLUMN_FLUSH_MOBILE_TRAFFIC_LIMIT = "flushMobileTrafficLimit";
    public static final String COLUMN_PKG_KEY = "pkgKey";

    private static final String CREATE_EMITTER_CONFIG_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS '" + TABLE_EMITTER_CONFIG + "' (" +
                COLUMN_PACKAGE_NAME + " TEXT PRIMARY KEY, " +
                COLUMN_SAMPLING + " INTEGER, " +
                COLUMN_ACTIVE + " INTEGER, " +
                COLUMN_FLUSH_ON_START + " INTEGER, " +
                COLUMN_FLUSH_ON_CHARGE+ " INTEGER, " +
                COLUMN_FLUSH_ON_RECONNECT + " INTEGER, " +
                COLUMN_FLUSH_DELAY_INTERVAL + " INTEGER, " +
                COLUMN_FLUSH_CACHE_LIMIT + " INTEGER, " +
                COLUMN_FLUSH_MOBILE_TRAFFIC_LIMIT + " INTEGER, " +
                COLUMN_PKG_KEY + " TEXT" + ")";

    private static final String DROP_EMITTER_CONFIG_TABLE_SQL =
            "DROP TABLE IF EXISTS '" + TABLE_EMITTER_CONFIG + "'";

    /**
     * Unlike the other drops this has no IF EXISTS; it only runs right after the rename that
     * creates the temp table.
     */
    private static final String DROP_TEMP_EMITTER_CONFIG_TABLE_SQL =
            "DROP TABLE " + TABLE_TEMP_EMITTER_CONFIG;

    private static final String RENAME_EMITTER_CONFIG_TABLE_SQL =
            "ALTER TABLE " + TABLE_EMITTER_CONFIG +
                    " RENAME TO " + TABLE_TEMP_EMITTER_CONFIG;

    /**
     * SELECT * maps the temp table's columns by position onto the ten columns listed here, so the
     * old table must have exactly these columns in this order.
     */
    private static final String COPY_EMITTER_CONFIG_TABLE_SQL =
            "INSERT INTO " + TABLE_EMITTER_CONFIG +
            " (" + COLUMN_PACKAGE_NAME + ", " + COLUMN_SAMPLING + ", " +
                    COLUMN_ACTIVE + ", " + COLUMN_FLUSH_ON_START + ", " + COLUMN_FLUSH_ON_CHARGE + ", " +
                    COLUMN_FLUSH_ON_RECONNECT + ", " + COLUMN_FLUSH_DELAY_INTERVAL + ", " +
                    COLUMN_FLUSH_CACHE_LIMIT + ", " + COLUMN_FLUSH_MOBILE_TRAFFIC_LIMIT + ", " +
                    COLUMN_PKG_KEY + ") " +
             "SELECT * FROM " + TABLE_TEMP_EMITTER_CONFIG;

    // singleton
    private static EventStoreHelper instance = null;

    /**
     * The method is synchronized so that concurrent first calls still build one helper. The
     * application context is kept so the long-lived singleton does not hold an Activity or
     * Service.
     */
    public static synchronized EventStoreHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EventStoreHelper(context.getApplicationContext());
        }
        return instance;
    }

    private EventStoreHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Logger.d(TAG, "DATABASE_VERSION " + DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; IF NOT EXISTS makes a repeated run
        // harmless.
        db.execSQL(CREATE_EVENTS_TABLE_SQL);
        db.execSQL(CREATE_EMITTER_MISCELLANEOUS_TABLE_SQL);
        db.execSQL(CREATE_EMITTER_CONFIG_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // The steps must run in this order: move the old table aside, create the current schema
        // under the real name, copy the rows across, then drop the moved copy. Any other old
        // version passes through unchanged, and the events and miscellaneous tables are never
        // altered here.
        if (oldVersion == 1) {
            db.execSQL(RENAME_EMITTER_CONFIG_TABLE_SQL);
            db.execSQL(CREATE_EMITTER_CONFIG_TABLE_SQL);
            db.execSQL(COPY_EMITTER_CONFIG_TABLE_SQL);
            db.execSQL(DROP_TEMP_EMITTER_CONFIG_TABLE_SQL);
        }
    }

}
