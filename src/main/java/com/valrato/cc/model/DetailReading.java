package com.valrato.cc.model;

/** One item of the synastry reading list: title, text, page and the version of the scoring engine. */
public class DetailReading {

    private String title;
    private String content;
    private String url;
    /**
     * version is plain text and nothing here compares it; like the other three fields, it stays
     * null until set.
     */
    private String version;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
