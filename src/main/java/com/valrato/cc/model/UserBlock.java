/*
 * Mutable bean of six Strings with plain getters and setters and no checks, so any field is null
 * until set. It overrides neither equals nor hashCode, so a list's contains or remove given a
 * different UserBlock object matches only that same instance, not an entry with equal ids.
 */
package com.valrato.cc.model;

/**
 * A user muted (禁言) in a live room, as listed on the black-list screen.
 */
public class UserBlock {
    private String authorId;
    private String roomId;
    /**
     * All ids are Strings, so compare them with equals, not ==.
     */
    private String sessionId;
    private String userIcon;
    private String userId;
    private String userName;

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
