/*
 * Bean with no validation. Ids stay strings, the reward is an int and time is a long, and no field
 * is checked or derived from another.
 */
package com.valrato.cc.model;

/**
 * One directed question thread in the message centre's ask tab; threadJson keeps the thread as the
 * server sent it, for the detail screen.
 */
public class MessageAsk {
    /**
     * id and gid are kept apart as opaque strings that are never compared or parsed here.
     */
    private String id;
    private String gid;
    private String title;
    private int money;
    /**
     * Kept as a raw long; the unit is not fixed here, so formatting code must match whatever the
     * source sends.
     */
    private long time;
    private String authorId;
    /**
     * An unparsed JSON string that is not kept in step with the other fields, so changing title or
     * money leaves the stored thread as it was.
     */
    private String threadJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getThreadJson() {
        return threadJson;
    }

    public void setThreadJson(String threadJson) {
        this.threadJson = threadJson;
    }
}
