package com.valrato.cc.cecehelper;

import android.content.Context;
import android.content.Intent;

import com.valrato.cc.base.BaseApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps one player service running at a time.
 */
public class ServiceHelper {

    private static ServiceHelper instance;
    private final Set<Class<?>> started = new LinkedHashSet<>();

    public static ServiceHelper getInstance() {
        if (instance == null) instance = new ServiceHelper();
        return instance;
    }

    /**
     * Stops the services started here before (and, when closeAction is given and this service is
     * not the one running, whatever listens to that broadcast), then starts the service of the intent.
     */
    public void startServiceAndKillOtherAll(Intent intent, Class<?> serviceClass, String closeAction) {
        Context context = BaseApplication.appContext;
        // Skipped when this class is already running from here, so the broadcast does not close
        // the service being restarted.
        if (closeAction != null && !started.contains(serviceClass)) {
            stopServiceByBroadcast(closeAction);
        }
        for (Class<?> other : started) {
            // The target service is not stopped, so startService hands it the new intent instead
            // of recreating it.
            if (other != serviceClass) context.stopService(new Intent(context, other));
        }
        // After each call the set holds exactly one class, the one just started.
        started.clear();
        // An intent that already names a component keeps it; only a bare intent is pointed at
        // serviceClass.
        if (intent.getComponent() == null) intent.setClass(context, serviceClass);
        context.startService(intent);
        started.add(serviceClass);
    }

    /** Sends the broadcast that player services close on. */
    public void stopServiceByBroadcast(String action) {
        BaseApplication.appContext.sendBroadcast(new Intent(action));
    }
}
