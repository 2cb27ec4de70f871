/*
 * Stores the summary of one conversation: thread id, name and URL, last message text and id, last
 * time, unread count, and sender, group and message identifiers. Every field is public and also
 * exposed through getters and setters that read and write the same storage without validation.
 * Direct field writes and setter calls are therefore interchangeable.
 */
package com.valrato.cc.model;

public class ChatRecord {

    public int id;
    /**
     * Starts false for each new record; istLove and settLove read and write this same field.
     */
    public boolean tLove = false;
    public String imageUrl;
    public String data_type;
    public String threadId;
    public String lastMessage;
    public int unRead;
    public long lastTime;
    public String threadName;
    public String threadUrl;
    public String lastMsgId;
    public String fromId;
    public String groupType;
    public String groupAppId;
    public String msgId;

    public String getGroupAppId() {
        return groupAppId;
    }

    public void setGroupAppId(String groupAppId) {
        this.groupAppId = groupAppId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public boolean istLove() {
        return tLove;
    }

    public void settLove(boolean tLove) {
        this.tLove = tLove;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    /**
     * Builds a one-line debug string by plain concatenation, so a null field prints as the word
     * null.
     */
    @Override
    public String toString() {
        return "ChatRecord [id=" + id + ", tLove=" + tLove + ", imageUrl="
                + imageUrl + ", data_type=" + data_type + ", threadId="
                + threadId + ", lastMessage=" + lastMessage + ", unRead="
                + unRead + ", lastTime=" + lastTime + ", threadName="
                + threadName + ", threadUrl=" + threadUrl + ", lastMsgId="
                + lastMsgId + ", fromId=" + fromId + ", groupType=" + groupType
                + ", msgId=" + msgId + "]";
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getThreadUrl() {
        return threadUrl;
    }

    public void setThreadUrl(String threadUrl) {
        this.threadUrl = threadUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(final String data_type) {
        this.data_type = data_type;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(final String threadId) {
        this.threadId = threadId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(final String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnRead() {
        return unRead;
    }

    /**
     * Stores the count as given, with no lower bound; zero and negative values are kept unchanged.
     */
    public void setUnRead(final int unRead) {
        this.unRead = unRead;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(final long lastTime) {
        this.lastTime = lastTime;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(final String threadName) {
        this.threadName = threadName;
    }

}
