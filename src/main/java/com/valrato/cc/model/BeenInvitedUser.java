/*
 * Plain holder for one invitation record, with getters and setters and no logic. Apart from time,
 * every field is a String, so score must be parsed before doing any arithmetic with it. time is a
 * primitive long and reads 0 until it is set.
 */
package com.valrato.cc.model;

/** A user already invited to answer a group thread, with the stars offered and the invite status. */
public class BeenInvitedUser {
    /**
     * The stars offered, kept as text.
     */
    private String score;
    private String gid;
    private String tid;
    private String fromId;
    private String status;
    private String toId;
    /**
     * A primitive, so it reads 0 rather than null when no time was given.
     */
    private long time;
    private String userIcon;
    private String userName;


    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
