/*
 * Holds one package's sending settings and carries them between processes as a Parcelable. The
 * fields start at fixed defaults, can be overwritten from a row of the emitterConfig table by
 * readFromCursor, and three of them can also be changed by setters, which is how
 * Emitter.updateConfig applies the sending switch, the delay and the cache limit. The Parcel
 * constructor and writeToParcel handle the same eight fields in the same order, so an instance
 * rebuilt from a parcel equals the one written, pkgKey included.
 */
package com.meizu.statsapp.v3.lib.plugin.emitter;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How one package's events are sent: whether sending is on, when to flush, how many cached events
 * trigger a flush and how many bytes a day may go over mobile data (negative: no limit). pkgKey
 * names the package's event stream on the server.
 */
public class EmitterConfig implements Parcelable {
    private boolean active = true;
    private boolean flushOnStart = true;
    private boolean flushOnCharge = true;
    private boolean flushOnReconnect = true;
    /**
     * The delay used until a cursor, parcel or setter replaces it; Emitter.updateConfig passes its
     * timeInterval straight into this field.
     */
    private long flushDelayInterval = 60000L;
    private int flushCacheLimit = 50;
    /**
     * The default is 2 × 1024 × 1024 = 2097152 bytes, so 2 MiB a day on mobile data.
     */
    private long flushMobileTrafficLimit = 2097152L;
    private String pkgKey;

    public EmitterConfig(String pkgKey) {
        this.pkgKey = pkgKey;
    }

    /**
     * Reads the columns EventStore writes into the emitterConfig table, from the cursor's current
     * row.
     */
    public void readFromCursor(Cursor cursor) {
        // Any non-zero stored int reads as true. pkgKey is not one of the columns, so it keeps the
        // value given to the constructor.
        active = cursor.getInt(cursor.getColumnIndex("active")) != 0;
        flushOnStart = cursor.getInt(cursor.getColumnIndex("flushOnStart")) != 0;
        flushOnCharge = cursor.getInt(cursor.getColumnIndex("flushOnCharge")) != 0;
        flushOnReconnect = cursor.getInt(cursor.getColumnIndex("flushOnReconnect")) != 0;
        flushDelayInterval = cursor.getLong(cursor.getColumnIndex("flushDelayInterval"));
        flushCacheLimit = cursor.getInt(cursor.getColumnIndex("flushCacheLimit"));
        flushMobileTrafficLimit = cursor.getLong(cursor.getColumnIndex("flushMobileTrafficLimit"));
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFlushOnStart() {
        return flushOnStart;
    }

    public boolean isFlushOnCharge() {
        return flushOnCharge;
    }

    public boolean isFlushOnReconnect() {
        return flushOnReconnect;
    }

    public long getFlushDelayInterval() {
        return flushDelayInterval;
    }

    public void setFlushDelayInterval(long flushDelayInterval) {
        this.flushDelayInterval = flushDelayInterval;
    }

    public int getFlushCacheLimit() {
        return flushCacheLimit;
    }

    public void setFlushCacheLimit(int flushCacheLimit) {
        this.flushCacheLimit = flushCacheLimit;
    }

    public long getFlushMobileTrafficLimit() {
        return flushMobileTrafficLimit;
    }

    public String getPkgKey() {
        return pkgKey;
    }

    @Override
    public String toString() {
        return "EmitterConfig{active=" + active + ", flushOnStart=" + flushOnStart + ", flushOnCharge=" + flushOnCharge
                + ", flushOnReconnect=" + flushOnReconnect + ", flushDelayInterval=" + flushDelayInterval
                + ", flushCacheLimit=" + flushCacheLimit + ", flushMobileTrafficLimit=" + flushMobileTrafficLimit
                + ", pkgKey=" + pkgKey + "}";
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one place without the other shifts every later value.
     */
    protected EmitterConfig(Parcel in) {
        active = in.readInt() != 0;
        flushOnStart = in.readInt() != 0;
        flushOnCharge = in.readInt() != 0;
        flushOnReconnect = in.readInt() != 0;
        flushDelayInterval = in.readLong();
        flushCacheLimit = in.readInt();
        flushMobileTrafficLimit = in.readLong();
        pkgKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as 1 or 0 because the Parcel constructor turns them back with != 0.
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(flushOnStart ? 1 : 0);
        dest.writeInt(flushOnCharge ? 1 : 0);
        dest.writeInt(flushOnReconnect ? 1 : 0);
        dest.writeLong(flushDelayInterval);
        dest.writeInt(flushCacheLimit);
        dest.writeLong(flushMobileTrafficLimit);
        dest.writeString(pkgKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild instances and arrays on the
     * receiving side.
     */
    public static final Creator<EmitterConfig> CREATOR = new Creator<EmitterConfig>() {
        @Override
        public EmitterConfig createFromParcel(Parcel in) {
            return new EmitterConfig(in);
        }

        @Override
        public EmitterConfig[] newArray(int size) {
            return new EmitterConfig[size];
        }
    };
}
