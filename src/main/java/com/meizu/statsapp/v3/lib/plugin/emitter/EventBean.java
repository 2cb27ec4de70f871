package com.meizu.statsapp.v3.lib.plugin.emitter;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.secure.SimpleCryptoAES;

import org.json.JSONException;

/**
 * One stored event row: the payload's JSON (encrypted when encrypt is ENCRYPT_AES) plus the
 * session id and source kept in their own columns, so they can be queried and updated.
 */
public class EventBean {
    public static final int ENCRYPT_NONE = 0;
    public static final int ENCRYPT_AES = 2;

    private long id;
    private String sessionId;
    private String eventSource;
    private int encrypt;
    private String eventData;
    private String dateCreated;

    /**
     * With ENCRYPT_AES the data is encrypted by SimpleCryptoAES (which must be initialised); if that
     * fails the row is kept in plain text and marked ENCRYPT_NONE.
     */
    public static EventBean fromPayload(int encrypt, TrackerPayload payload) {
        EventBean bean = new EventBean();
        Object sid = payload.get(TrackerPayload.KEY_SESSION_ID);
        Object source = payload.get(TrackerPayload.KEY_SOURCE);
        // Session id and source are kept as plain strings in their own columns, so
        // updateEventSource can match and rewrite them without decrypting the data.
        bean.sessionId = sid == null ? null : String.valueOf(sid);
        bean.eventSource = source == null ? null : String.valueOf(source);
        String json = payload.toString();
        // A null from encrypt is treated as failure: the plain JSON is stored and the flag says
        // ENCRYPT_NONE. Readers go by this flag, not by the mode that was asked for.
        String data = encrypt == ENCRYPT_AES ? SimpleCryptoAES.encrypt(json) : null;
        if (data != null) {
            bean.encrypt = ENCRYPT_AES;
            bean.eventData = data;
        } else {
            bean.encrypt = ENCRYPT_NONE;
            bean.eventData = json;
        }
        return bean;
    }

    /**
     * The source column wins over the one inside the data, since updateEventSource only rewrites
     * the column. Returns null when the data cannot be decrypted or parsed.
     */
    public static TrackerPayload toPayload(EventBean bean) {
        // Each row is decrypted only when its own flag says AES, so plain and encrypted rows can
        // sit in the same table.
        String json = bean.encrypt == ENCRYPT_AES ? SimpleCryptoAES.decrypt(bean.eventData) : bean.eventData;
        if (json == null) {
            return null;
        }
        try {
            TrackerPayload payload = TrackerPayload.fromJson(json);
            // add skips null values, so a row with no source column keeps the source held inside
            // the data.
            payload.add(TrackerPayload.KEY_SOURCE, bean.eventSource);
            return payload;
        } catch (JSONException e) {
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
