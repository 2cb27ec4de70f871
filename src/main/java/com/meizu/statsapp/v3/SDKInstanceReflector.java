/*
 * Forwards statistics calls (events, logs, page starts and stops, source, attributes, foreground
 * and background changes) to an SDK object held only as Object. Each method is looked up by name
 * and parameter types through ReflectHelper. Every public method goes through one private helper,
 * so a failed lookup or call is logged as a warning and yields null. The getters cast that result
 * to String.
 */
package com.meizu.statsapp.v3;

import com.meizu.statsapp.v3.lib.plugin.reflect.ReflectHelper;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.util.Map;

/**
 * Calls the SDK instance through reflection, so the service only depends on the method names of
 * the (pluggable) SDK implementation. A failed call is logged and answers null.
 */
public class SDKInstanceReflector {
    private static final String TAG = "SDKInstanceReflector";

    /**
     * The target of every reflective call; it is set once in the constructor and never replaced.
     */
    private Object sdkInstance;

    public SDKInstanceReflector(Object sdkInstance) {
        this.sdkInstance = sdkInstance;
    }

    /**
     * The types array selects the method by its exact parameter types, so it must list Map.class,
     * String.class or long.class just as the target declares them. Any exception from
     * ReflectHelper.invoke is caught here, so a caller cannot tell a failed call from a method
     * that returned null.
     */
    private Object call(String method, Class<?>[] types, Object[] args) {
        try {
            return ReflectHelper.invoke(sdkInstance, method, types, args);
        } catch (Exception e) {
            Logger.w(TAG, "call " + method + " failed: " + e);
            return null;
        }
    }

    public void onEvent(String eventID, String process, Map attributes) {
        call("onEvent", new Class[]{String.class, String.class, Map.class}, new Object[]{eventID, process, attributes});
    }

    public void onEventRealtime(String eventID, String process, Map attributes) {
        call("onEventRealtime", new Class[]{String.class, String.class, Map.class}, new Object[]{eventID, process, attributes});
    }

    public void onEventNeartime(String eventID, String process, Map attributes) {
        call("onEventNeartime", new Class[]{String.class, String.class, Map.class}, new Object[]{eventID, process, attributes});
    }

    public void onEventLib(String eventID, String process, Map attributes, String thirdPartyPluginId) {
        call("onEventLib", new Class[]{String.class, String.class, Map.class, String.class},
                new Object[]{eventID, process, attributes, thirdPartyPluginId});
    }

    public void onEventRealtimeLib(String eventID, String process, Map attributes, String thirdPartyPluginId) {
        call("onEventRealtimeLib", new Class[]{String.class, String.class, Map.class, String.class},
                new Object[]{eventID, process, attributes, thirdPartyPluginId});
    }

    public void onLog(String label, Map attributes) {
        call("onLog", new Class[]{String.class, Map.class}, new Object[]{label, attributes});
    }

    public void onLogRealtime(String label, Map attributes) {
        call("onLogRealtime", new Class[]{String.class, Map.class}, new Object[]{label, attributes});
    }

    /**
     * The types are long.class so the lookup matches primitive long parameters, while the three
     * values travel boxed as Long in the Object array.
     */
    public void onBackgroundUse(long backgroundStartTime, long backgroundEndTime, long backgroundTime) {
        call("onBackgroundUse", new Class[]{long.class, long.class, long.class},
                new Object[]{backgroundStartTime, backgroundEndTime, backgroundTime});
    }

    public void onPageStart(String pageName) {
        call("onPageStart", new Class[]{String.class}, new Object[]{pageName});
    }

    public void onPageStop(String pageName) {
        call("onPageStop", new Class[]{String.class}, new Object[]{pageName});
    }

    public void setSource(String source) {
        call("setSource", new Class[]{String.class}, new Object[]{source});
    }

    /**
     * No-argument calls pass null for both types and args; getSource, getSessionId, getUMID,
     * getFlymeUID, onForeground and onBackground all do this, and the getters answer null when the
     * call fails.
     */
    public String getSource() {
        return (String) call("getSource", null, null);
    }

    public void setAttributes(Map attributes) {
        call("setAttributes", new Class[]{Map.class}, new Object[]{attributes});
    }

    public String getSessionId() {
        return (String) call("getSessionId", null, null);
    }

    public String getUMID() {
        return (String) call("getUMID", null, null);
    }

    public String getFlymeUID() {
        return (String) call("getFlymeUID", null, null);
    }

    public void onForeground() {
        call("onForeground", null, null);
    }

    public void onBackground() {
        call("onBackground", null, null);
    }
}
