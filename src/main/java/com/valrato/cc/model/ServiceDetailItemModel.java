/*
 * Plain data holder with a getter and setter per field and no logic or checks, so every field is
 * null or 0 until set. It is Serializable without a declared serialVersionUID, so its stream id is
 * derived from the class shape and changes when fields are added or renamed.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A service of one category: title, category, state and whether it can be opened.
 */
public class ServiceDetailItemModel implements Serializable {

    private String title;
    private String category;
    private String status;
    private int type;
    private int canClick;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCanClick() {
        return canClick;
    }

    public void setCanClick(int canClick) {
        this.canClick = canClick;
    }
}
