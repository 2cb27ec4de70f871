package com.valrato.cc.model;

import java.io.Serializable;

/**
 * A question type of the user ask screen: its group id, title and sample questions.
 */
public class AskModel implements Serializable {

    private String gid;
    private String title;
    /**
     * The model is Serializable, so the list given here must be serializable too.
     */
    private java.util.List<String> list;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public java.util.List<String> getList() {
        return list;
    }

    public void setList(java.util.List<String> list) {
        this.list = list;
    }
}
