package com.valrato.cc.model;

import java.io.Serializable;

/**
 * One use of a free ask: what it was and when.
 */
public class FreeRecord implements Serializable {

    private String title;
    /**
     * time is a String, not a timestamp, and nothing here parses it.
     */
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
