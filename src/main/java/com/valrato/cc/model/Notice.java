package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A notice of the start screen, handed on to the main screen in the "notice" extra.
 */
public class Notice implements Serializable {

    /**
     * Fixed at 1 so serialized notices stay readable after compatible field changes; changing this
     * value makes older copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String content;
    private String url;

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
}
