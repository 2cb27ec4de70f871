package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A wish star on the vow screen: the wish and its author.
 */
public class HomeWishModel implements Serializable {

    private String id;
    /**
     * authorId is kept apart from id, and both stay null until set.
     */
    private String authorId;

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
}
