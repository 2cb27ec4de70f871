/*
 * Holds one saved entry as five unparsed strings. createdTime and type keep their raw text, so
 * sorting by time or branching on kind works on string values.
 */
package com.valrato.cc.model;

/** An item the user collected: its title, kind, source and the page it links to. */
public class MyFavourite {
    private String createdTime;
    private String title;
    /**
     * type is free text, so compare it with equals and expect null when it was never set.
     */
    private String type;
    /**
     * refUrl is the link target and refSource the origin text; neither is checked for format.
     */
    private String refUrl;
    private String refSource;


    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getRefSource() {
        return refSource;
    }

    public void setRefSource(String refSource) {
        this.refSource = refSource;
    }
}
