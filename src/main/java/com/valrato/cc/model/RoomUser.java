package com.valrato.cc.model;

/**
 * A user present in a live room, shown in the row of visitor icons; currentMicing marks the one linked on the mic.
 */
public class RoomUser {
    private String userId;
    private String userName;
    private String userIcon;
    /**
     * Fan level, 0 until set.
     */
    private int fansLv;
    /**
     * False until set; nothing here makes sure only one user in a room has it true.
     */
    private boolean currentMicing;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getFansLv() {
        return fansLv;
    }

    public void setFansLv(int fansLv) {
        this.fansLv = fansLv;
    }

    public boolean isCurrentMicing() {
        return currentMicing;
    }

    public void setCurrentMicing(boolean currentMicing) {
        this.currentMicing = currentMicing;
    }
}
