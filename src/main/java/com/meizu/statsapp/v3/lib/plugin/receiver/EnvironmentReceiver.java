/*
 * One receiver instance is registered with the application context the first time getInstance
 * runs, for connectivity changes and for power being connected. onReceive turns each broadcast
 * into a change name and calls every registered listener with it. Listeners are added under the
 * instance lock and called from a copy taken under that lock, so a listener can register another
 * one without breaking the loop.
 */
package com.meizu.statsapp.v3.lib.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.meizu.statsapp.v3.lib.plugin.utils.NetInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the device gets a network connection ("CHANGE_NAME_NETWORKCONNECT")
 * or is put on charge ("CHANGE_NAME_POWER").
 */
public class EnvironmentReceiver extends BroadcastReceiver {

    public interface IEnvListener {
        void environmentChanged(String envChangeName);
    }

    private static EnvironmentReceiver instance;
    private final List<IEnvListener> listeners = new ArrayList<IEnvListener>();

    private EnvironmentReceiver() {
    }

    public static synchronized EnvironmentReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new EnvironmentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            Context app = context.getApplicationContext();
            // From API 33 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED blocks
            // broadcasts from other apps, while system broadcasts such as these two still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(instance, filter);
            }
        }
        return instance;
    }

    public synchronized void addEnvListener(IEnvListener listener) {
        // Adding the same listener twice has no effect, so each listener is told about each change
        // only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String change = null;
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The sticky broadcast delivered on registration is not a change.
            if (!isInitialStickyBroadcast() && NetInfoUtils.isOnline(context)) {
                // Losing the connection produces no change; only a broadcast that finds the device
                // online does.
                change = "CHANGE_NAME_NETWORKCONNECT";
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            change = "CHANGE_NAME_POWER";
        }
        if (change != null) {
            List<IEnvListener> copy;
            // Listeners are called outside the lock, so a slow listener does not hold up
            // addEnvListener.
            synchronized (this) {
                copy = new ArrayList<IEnvListener>(listeners);
            }
            for (IEnvListener listener : copy) {
                listener.environmentChanged(change);
            }
        }
    }
}
