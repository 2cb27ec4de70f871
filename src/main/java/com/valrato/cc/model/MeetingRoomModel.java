package com.valrato.cc.model;

/**
 * One chat line shown in a meeting room: the sender's name and the text.
 */
public class MeetingRoomModel {
    /**
     * Both fields stay null until set, so readers must allow for a missing name or body.
     */
    private String name;
    private String body;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
