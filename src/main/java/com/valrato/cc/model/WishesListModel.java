/*
 * Serializable bean with a plain getter and setter per field and no logic or validation, so any
 * field may be null or 0.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A wish of the wish lists (latest, top): text, author and counts.
 */
public class WishesListModel implements Serializable {

    private String id;
    private String authorId;
    private String username;
    private String icon;
    private String text;
    /**
     * time is a String here, unlike the long time of TarotHistoryModel, so callers show or parse
     * it; this class does no conversion.
     */
    private String time;
    /**
     * Both counts are ints that read 0 until set, so a missing count looks the same as zero
     * replies or zero stars.
     */
    private int replyCount;
    private int star;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
