package com.valrato.cc.model.home;

public class UnreadCountBean {

    private int unreadCount;
    private boolean isshow;

    public UnreadCountBean(int unreadCount, boolean isshow) {
        this.unreadCount = unreadCount;
        this.isshow = isshow;
    }

    public UnreadCountBean(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public UnreadCountBean(boolean isshow) {
        this.isshow = isshow;
    }

    public UnreadCountBean() {
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isIsshow() {
        return isshow;
    }

    public void setIsshow(boolean isshow) {
        this.isshow = isshow;
    }
}
