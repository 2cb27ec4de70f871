package com.valrato.cc.model;

/** A report the user bought: its title and page. */
public class BoughtReport {

    private String title;
    /**
     * The page opened for this report.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
