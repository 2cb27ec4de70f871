/*
 * Holds one review as a flat set of fields: the reviewer's name, icon and text, a like flag, a
 * long time and an anonymous int, followed by four r-prefixed string fields for the reply. Every
 * accessor only reads or assigns its own field. No state links the fields, and nothing checks that
 * the reply fields are filled together.
 */
package com.valrato.cc.model;

/**
 * A review of a user: the reviewer, text, like or dislike, time, and the first reply to it.
 */
public class Evaluation {

    private String id;
    private String userName;
    private String userIcon;
    private String userText;
    /**
     * like is a boolean read through isLike(), so it holds only two states, and an unset value is
     * false.
     */
    private boolean like;
    private long time;
    /**
     * anonymous is an int rather than a boolean, so it keeps whatever number is set, and it reads
     * 0 when unset.
     */
    private int anonymous;
    /**
     * The four r-prefixed fields are independent strings. rtime is text while time above is a
     * long, so the two times are not in the same form and cannot be compared directly.
     */
    private String raid;
    private String rtext;
    private String rtime;
    private String rusername;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserText() {
        return userText;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public String getRaid() {
        return raid;
    }

    public void setRaid(String raid) {
        this.raid = raid;
    }

    public String getRtext() {
        return rtext;
    }

    public void setRtext(String rtext) {
        this.rtext = rtext;
    }

    public String getRtime() {
        return rtime;
    }

    public void setRtime(String rtime) {
        this.rtime = rtime;
    }

    public String getRusername() {
        return rusername;
    }

    public void setRusername(String rusername) {
        this.rusername = rusername;
    }
}
