/*
 * Forwards page-start, page-stop and event calls to one static proxy shared by every instance, and
 * logs an error instead of delivering when no proxy has been installed. The static methods also
 * set up the payment UUID through UUIDUtil: initUUID creates it, and updateTaskId keys it to an
 * activity's task.
 */
package com.meizu.flyme.indpay.process.usagestats;

import android.app.Activity;
import android.util.Log;

import com.meizu.flyme.indpay.log.Loger;
import com.meizu.pay.base.util.UUIDUtil;

import java.util.Map;

public class UsageCollectHelper {
    private static final String logTag = "UsageCollectHelper";
    /**
     * Shared by all helper instances; each init call replaces it for everyone.
     */
    private static IUsageCollectorProxy proxy;

    public static void init(final IUsageCollectorProxy proxy) {
        UsageCollectHelper.proxy = proxy;
    }

    public static void initUUID() {
        UUIDUtil.initUUID();
    }

    public static void updateTaskId(Activity activity) {
        // Sets the UUID key to this activity's task id, so the UUID is tied to the task that is
        // currently running.
        UUIDUtil.uuidKey = activity.getTaskId();
    }

    public UsageCollectHelper() {
    }

    public void onPageStart(String pageName) {
        // The static field is read once into a local, so the null check and the call see the same
        // proxy even if init runs at the same moment.
        IUsageCollectorProxy currentProxy = proxy;
        if (currentProxy != null) {
            currentProxy.onPageStart(pageName);
        } else {
            reportMissingProxy();
        }
    }

    public void onPageStop(String pageName) {
        IUsageCollectorProxy currentProxy = proxy;
        if (currentProxy != null) {
            currentProxy.onPageStop(pageName);
        } else {
            reportMissingProxy();
        }
    }

    public void onEvent(String actionName, String pageName, Map<String, String> properties) {
        IUsageCollectorProxy currentProxy = proxy;
        if (currentProxy != null) {
            currentProxy.onEvent(actionName, pageName, properties);
        } else {
            reportMissingProxy();
        }
    }

    private void logError(String msg) {
        Log.e("@@@", msg);
    }

    private void reportMissingProxy() {
        Loger.e("!!! UsageCollectorProxy is null !!!");
    }
}
