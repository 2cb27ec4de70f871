/*
 * A Serializable holder of four strings with plain accessors, so a category can be passed whole as
 * one object. Nothing here checks or converts the values.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A service category of the service home screen.
 */
public class HomeServiceItemModel implements Serializable {

    /**
     * category is plain text, so any lookup keyed by it compares strings and gets null when the
     * field is unset.
     */
    private String category;
    private String title;
    private String icon;
    private String description;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
