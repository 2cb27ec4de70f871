/*
 * Serializable holder whose seven fields are independent strings. Nothing ties which fields are
 * filled to sendType, so a reader must handle null in any of them.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A question brought into a live room from outside: a dice result or a chart that is attached to the first chat message.
 */
public class RoomUserAsk implements Serializable {
    /**
     * Plain text, so branch on it with equals and expect null when it is unset.
     */
    private String sendType;
    private String dataUrl;
    private String title;
    /**
     * id1 and id2 are separate strings, and nothing here orders or relates them.
     */
    private String id1;
    private String id2;
    private String description;
    /**
     * Kept as an opaque string; any structure inside it is not parsed here.
     */
    private String cmdData;

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCmdData() {
        return cmdData;
    }

    public void setCmdData(String cmdData) {
        this.cmdData = cmdData;
    }
}
