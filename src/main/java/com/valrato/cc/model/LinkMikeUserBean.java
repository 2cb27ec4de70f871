package com.valrato.cc.model;

/**
 * One user in a live room's mic queue (麦序): icon URL, name, queue status and id.
 */
public class LinkMikeUserBean {
    private String icon;
    private String username;
    /**
     * status is an int whose values are not named here; a reply without it reads as 0.
     */
    private int status;
    private String userId;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
