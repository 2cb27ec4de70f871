package com.meizu.statsapp.v3.lib.plugin.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.meizu.statsapp.v3.InitConfig;
import com.meizu.statsapp.v3.lib.plugin.emitter.Emitter;
import com.meizu.statsapp.v3.lib.plugin.emitter.remote.RemoteEmitter;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The tracker behind USPMultiProcessService: it turns events, logs and page views into payloads
 * (with session id, source, time and the common attributes) and hands them to a RemoteEmitter,
 * which caches them and passes them to the offline statistics service. Called on one thread.
 */
public class SDKInstanceImpl {
    private static final String TAG = "SDKInstanceImpl";
    /**
     * A background stay longer than this starts a new session when the app comes back.
     */
    private static final long SESSION_TIMEOUT = 30000L;

    private Context context;
    private int pkgType;
    private Emitter emitter;
    private String sessionId;
    private String source;
    private Map<String, Object> attributes = new HashMap<String, Object>();
    private Map<String, Long> pageStartTimes = new HashMap<String, Long>();
    private long backgroundSince;

    public SDKInstanceImpl(Context context, int pkgType, String pkgKey, InitConfig initConfig) {
        this.context = context.getApplicationContext();
        this.pkgType = pkgType;
        // Every instance starts a new random session id; nothing is kept across instances.
        sessionId = UUID.randomUUID().toString();
        emitter = new RemoteEmitter(this.context, pkgKey);
        // Encryption stays on unless initConfig sets noEncrypt. A null initConfig keeps it on.
        emitter.setEncrypt(initConfig == null || !initConfig.noEncrypt);
        emitter.init();
        Logger.d(TAG, "init pkgType:" + pkgType + ", pkgKey:" + pkgKey + ", session:" + sessionId);
    }

    private TrackerPayload build(String type, String name, String page, Map properties) {
        // Common attributes go in first, then the per-call properties, so a property overrides an
        // attribute with the same key. The copy leaves attributes untouched.
        Map<String, Object> values = new HashMap<String, Object>(attributes);
        if (properties != null) {
            values.putAll(properties);
        }
        // add drops nulls, so a null page, source or properties value simply leaves that key out.
        return new TrackerPayload()
                .add(TrackerPayload.KEY_TYPE, type)
                .add(TrackerPayload.KEY_NAME, name)
                .add(TrackerPayload.KEY_PAGE, page)
                .add(TrackerPayload.KEY_SESSION_ID, sessionId)
                .add(TrackerPayload.KEY_SOURCE, source)
                .add(TrackerPayload.KEY_TIME, System.currentTimeMillis())
                .add("pkgType", pkgType)
                .add(TrackerPayload.KEY_PROPERTIES, values);
    }

    public void onEvent(String eventID, String process, Map attributes) {
        emitter.add(build("action_x", eventID, process, attributes));
    }

    public void onEventRealtime(String eventID, String process, Map attributes) {
        emitter.addRealtime(build("action_x", eventID, process, attributes));
    }

    public void onEventNeartime(String eventID, String process, Map attributes) {
        emitter.addNeartime(build("action_x", eventID, process, attributes));
    }

    public void onEventLib(String eventID, String process, Map attributes, String thirdPartyPluginId) {
        // plugin is added at the top level beside type and name, not among the properties. A null
        // plugin id is left out.
        emitter.add(build("action_x", eventID, process, attributes).add("plugin", thirdPartyPluginId));
    }

    public void onEventRealtimeLib(String eventID, String process, Map attributes, String thirdPartyPluginId) {
        emitter.addRealtime(build("action_x", eventID, process, attributes).add("plugin", thirdPartyPluginId));
    }

    public void onLog(String label, Map attributes) {
        emitter.add(build("log", label, null, attributes));
    }

    public void onLogRealtime(String label, Map attributes) {
        emitter.addRealtime(build("log", label, null, attributes));
    }

    public void onBackgroundUse(long backgroundStartTime, long backgroundEndTime, long backgroundTime) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("start", backgroundStartTime);
        values.put("end", backgroundEndTime);
        values.put("duration", backgroundTime);
        emitter.add(build("background_use", "background_use", null, values));
    }

    public void onPageStart(String pageName) {
        // Starting the same page again overwrites its start time, so only the last start counts.
        pageStartTimes.put(pageName, System.currentTimeMillis());
    }

    /**
     * Sends the page view with its start time and duration; a stop without a start is dropped.
     */
    public void onPageStop(String pageName) {
        Long start = pageStartTimes.remove(pageName);
        if (start == null) {
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("start", start);
        // The duration is the wall-clock difference in milliseconds. For example, a start at 1000
        // and a stop at 4500 give 3500.
        values.put("duration", System.currentTimeMillis() - start);
        // The page name is sent both as name and as page.
        emitter.add(build("page", pageName, pageName, values));
    }

    /**
     * The new source also replaces the source of the events of this session not yet sent.
     */
    public void setSource(String source) {
        this.source = source;
        // Only stored rows with the current session id get the new source; events of earlier
        // sessions keep theirs.
        emitter.updateEventSource(sessionId, source);
    }

    public String getSource() {
        return source;
    }

    public void setAttributes(Map attributes) {
        // This replaces the whole set, and null clears it. Events already built keep the
        // attributes they were built with.
        this.attributes.clear();
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUMID() {
        return emitter.getUmid();
    }

    /**
     * The name of the Flyme account on the device, or null without one.
     */
    public String getFlymeUID() {
        try {
            // Only the first account of this type is used. With no account, or without permission
            // to read accounts (SecurityException), the result is null.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.meizu.account");
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public void onForeground() {
        long now = System.currentTimeMillis();
        // Example: going to the background at t=0 and coming back at t=31000 gives 31000 > 30000,
        // so a new session starts. At t=30000 the old session stays. backgroundSince is 0 while no
        // background time is recorded, such as on the first foreground.
        if (backgroundSince > 0 && now - backgroundSince > SESSION_TIMEOUT) {
            sessionId = UUID.randomUUID().toString();
            Logger.d(TAG, "new session " + sessionId);
        }
        // Reset so that a second onForeground with no background in between cannot start another
        // session.
        backgroundSince = 0;
    }

    /**
     * Going to the background asks the service to send what it has cached.
     */
    public void onBackground() {
        backgroundSince = System.currentTimeMillis();
        emitter.flush();
    }
}
