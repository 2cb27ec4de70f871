/*
 * Serializable holder for one wish. id, text and time are strings kept as received, and replyCount
 * is an int that stays 0 until set.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One of the user's own wishes with its reply count.
 */
public class MyWishModel implements Serializable {

    private String id;
    private String text;
    /**
     * time is text, not a number, so sorting or age checks must parse it first.
     */
    private String time;
    private int replyCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
