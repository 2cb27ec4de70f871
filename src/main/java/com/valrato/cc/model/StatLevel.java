/*
 * Serializable bean of three Strings with plain getters and setters and no checks, so each field
 * is null until set. stars is text, not a number, so sorting or comparing levels by it needs
 * parsing.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * An answerer level: id, stars and what it means.
 */
public class StatLevel implements Serializable {

    private String id;
    private String stars;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
