/*
 * Implements reachability by asking ConnectivityManager for the active network. A missing service,
 * no active network, or a network that is not connected all count as unavailable, and each of
 * these cases is logged.
 */
package com.ixnefen.pi_iroom.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.PIiReachability;

public class AndroidSystemInfo implements PIiReachability {
    private final Context context;
    private final Logger logger;

    public AndroidSystemInfo(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so that case is checked before the active network is
        // queried.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available) {
            logger.e("PIiReachability", "network not available");
        }
        return available;
    }
}
