/*
 * A banner entry with nine string fields and plain accessors; none is parsed or checked here.
 * comments, share and views are kept as text, so they need parsing before any arithmetic.
 */
package com.valrato.cc.model;

/**
 * A banner entry of the community and live lists.
 */
public class HomeNews {

    private String id;
    private String title;
    private String summary;
    private String imageUrl;
    private String url;
    /**
     * Branching on type means comparing strings. An unset type is null, so calling equals on the
     * constant rather than on the field avoids a NullPointerException.
     */
    private String type;
    private String comments;
    private String share;
    private String views;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
