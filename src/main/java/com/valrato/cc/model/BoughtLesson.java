/*
 * Read-only record of a bought lesson collection: it has getters only and nothing here assigns the
 * fields, so an instance made with new returns null from every getter.
 */
package com.valrato.cc.model;

/**
 * A lesson collection the user bought; hejiUrl is its web page.
 */
public class BoughtLesson {

    private String id;
    private String title;
    private String username;
    private String icon;
    private String buyTime;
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

    public String getBuyTime() {
        return buyTime;
    }

    public String getHejiUrl() {
        return hejiUrl;
    }
}
