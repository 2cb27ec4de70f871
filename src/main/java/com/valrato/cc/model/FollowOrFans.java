package com.valrato.cc.model;

/**
 * A user in a follow or fans list; follow is the follow state the server sends.
 */
public class FollowOrFans {

    private String id;
    private String userName;
    private String icon;
    /**
     * follow is a primitive int, so a reply without it reads as 0; what each value means is not
     * named here.
     */
    private int follow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }
}
