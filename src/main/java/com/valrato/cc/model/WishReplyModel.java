/*
 * Serializable bean with a plain getter and setter per field and no logic, so each field is null
 * or 0 until set.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A voice reply to a wish: who sent it, the audio, and whether it was heard or rated.
 */
public class WishReplyModel implements Serializable {

    /**
     * Renaming _id, is_read or strEval renames their accessors too (get_id, getIs_read,
     * getStrEval), so callers must change with them.
     */
    private String _id;
    private String icon;
    private String audioUrl;
    /**
     * Both flags are ints, not booleans; nothing here restricts their values, and both read 0
     * until set.
     */
    private int is_read;
    private int strEval;
    private String authorId;
    private String username;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getStrEval() {
        return strEval;
    }

    public void setStrEval(int strEval) {
        this.strEval = strEval;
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
}
