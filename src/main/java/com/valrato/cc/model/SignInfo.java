/*
 * Plain mutable bean with one getter and setter per field and no logic. It is not Serializable,
 * unlike most of the other models here, so it cannot travel as a Serializable extra.
 */
package com.valrato.cc.model;

/**
 * A goods item of the sign-in star shop; status 1 means it can be opened (its id is the link).
 */
public class SignInfo {

    private String id;
    private String title;
    private String context;
    private String imageUrl;
    /**
     * The star cost is kept as a String, so any arithmetic on it needs parsing first.
     */
    private String star;
    /**
     * status reads 0 until set, which is not the openable value.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
