/*
 * Plain holder of four strings with no logic.
 */
package com.valrato.cc.model;

/** One psychology test: title (with the record name), icon, page and the original title. */
public class Psychology {

    private String title;
    private String icon;
    private String url;
    /**
     * Stored separately from title, so setting one never changes the other.
     */
    private String original;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
