/*
 * Singleton broadcast receiver that maps the active network, read from ConnectivityManager, to a
 * CONNECTION_* code and tells the registered callbacks only when that code differs from the last
 * one sent. getInstance creates and registers the receiver once for the whole process. addCallback
 * may be called at any time. Each connectivity broadcast runs onReceive, which computes the type,
 * compares it with lastType under the object lock and then notifies the callbacks outside the
 * lock.
 */
package com.ixnefen.pi_iroom.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixnefen.pi_iroom.PIiRoomShared;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide watcher of the network connection: on every connectivity broadcast it tells its
 * callbacks the current connection type (PIiRoomShared.CONNECTION_*), when that type changed.
 */
public final class NetworkDetector extends BroadcastReceiver {
    /**
     * Volatile so the double-checked creation in getInstance never hands another thread a
     * half-built detector.
     */
    private static volatile NetworkDetector instance;

    private final Context context;
    private final CopyOnWriteArrayList<NetworkChangeCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Starts at -1 so the first broadcast counts as a change, unless a CONNECTION_* code is itself
     * -1.
     */
    private int lastType = -1;

    private NetworkDetector(Context context) {
        this.context = context;
    }

    public static NetworkDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkDetector.class) {
                if (instance == null) {
                    // Uses the application context, so only the first caller's context matters and
                    // no Activity is held; the receiver is registered before the instance is
                    // published.
                    NetworkDetector detector = new NetworkDetector(context.getApplicationContext());
                    detector.context.registerReceiver(detector,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    instance = detector;
                }
            }
        }
        return instance;
    }

    public void addCallback(NetworkChangeCallback callback) {
        // A callback added twice is kept once; CopyOnWriteArrayList lets callbacks be added while
        // onReceive iterates, and that loop sees the list as it was when it started.
        callbacks.addIfAbsent(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = connectionType();
        // Only the compare-and-set is locked; the callbacks are invoked after the lock is
        // released.
        synchronized (this) {
            if (type == lastType) {
                return;
            }
            lastType = type;
        }
        for (NetworkChangeCallback callback : callbacks) {
            callback.onNetworkChange(type);
        }
    }

    private int connectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network or a network not yet connected all give
        // CONNECTION_NONE.
        if (info == null || !info.isConnected()) {
            return PIiRoomShared.CONNECTION_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return PIiRoomShared.CONNECTION_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return PIiRoomShared.CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return PIiRoomShared.CONNECTION_BLUETOOTH;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile networks are split by radio subtype, e.g. HSPA gives CONNECTION_3G; a
                // subtype not listed, such as NR, gives CONNECTION_UNKNOWN_CELLULAR.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return PIiRoomShared.CONNECTION_4G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return PIiRoomShared.CONNECTION_3G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return PIiRoomShared.CONNECTION_2G;
                    default:
                        return PIiRoomShared.CONNECTION_UNKNOWN_CELLULAR;
                }
            default:
                return PIiRoomShared.CONNECTION_UNKNOWN;
        }
    }
}
