package com.valrato.cc.model;

/**
 * A lesson collection in the lesson lists (hot, latest, a user's own); hejiUrl is its web page.
 */
public class LessonCollection {

    /**
     * There are no setters, so fields are filled only by field-level binding and renaming one
     * leaves it unset.
     */
    private String id;
    private String title;
    private String username;
    private String icon;
    private String money;
    private String lessonTime;
    /**
     * watchNum reads 0 when absent, and money stays text.
     */
    private int watchNum;
    private String hejiUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getIcon() {
        return icon;
    }

    public String getMoney() {
        return money;
    }

    public String getLessonTime() {
        return lessonTime;
    }

    public int getWatchNum() {
        return watchNum;
    }

    public String getHejiUrl() {
        return hejiUrl;
    }
}
