/*
 * A category entry with six fields and plain accessors; pass and orders are ints, and the rest are
 * strings. An unset pass reads 0, the same as not passed, so the value alone cannot tell a missing
 * field from a failed exam.
 */
package com.valrato.cc.model;

/**
 * A course category of the new lesson module; pass is 1 when its exam was passed.
 */
public class LessonNewListModel {

    private String title;
    private String summary;
    private String category;
    private String imageUrl;
    private int pass;
    /**
     * orders is stored as given; this class does no comparing or sorting with it.
     */
    private int orders;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
