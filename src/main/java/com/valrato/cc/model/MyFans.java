/*
 * Four strings and no logic. expire stays as text, so checking it against today needs the caller
 * to parse it in the source's format.
 */
package com.valrato.cc.model;

/**
 * A "super fan" (超粉) of the current user, with the date the fan status expires.
 */
public class MyFans {
    private String expire;
    /**
     * An id string rather than an image; turning it into a picture happens outside this class.
     */
    private String iconId;
    private String userName;
    private String userId;

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
