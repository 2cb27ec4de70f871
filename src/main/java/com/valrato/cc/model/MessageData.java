/*
 * Holds seventeen String values with one getter and setter each, plus a toString that lists all of
 * them. It implements Serializable, and since every field is a String, an instance can be written
 * with Java serialization as a whole. Nothing here parses, converts or validates any value;
 * json_data and askTime in particular are kept as raw text.
 */
package com.valrato.cc.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the id the JVM derives changes whenever the class's members
 * change, and older serialized instances then fail to read back.
 */
public class MessageData implements Serializable {

    private String groupType;
    private String groupId;
    private String fromId;
    private String fromIcon;
    private String fromSun;
    private String threadId;
    private String threadTitle;
    /**
     * askTime is a String, so no time parsing happens here, and comparing two values compares
     * their text.
     */
    private String askTime;
    private String fromName;
    private String fromCert;
    private String fromSex;
    private String fromLv;
    /**
     * json_data holds raw text exactly as set; malformed content goes unnoticed until some caller
     * parses it.
     */
    private String json_data;
    private String link_type;

    /**
     * The dataType accessors sit above its field and apart from the other accessors, which follow
     * toString; this placement has no effect on behavior.
     */
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    private String dataType;
    private String url;
    private String title;

    /**
     * Lists the fields in declaration order, with dataType, url and title after link_type, each
     * wrapped in single quotes so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "MessageData{" +
                "groupType='" + groupType + '\'' +
                ", groupId='" + groupId + '\'' +
                ", fromId='" + fromId + '\'' +
                ", fromIcon='" + fromIcon + '\'' +
                ", fromSun='" + fromSun + '\'' +
                ", threadId='" + threadId + '\'' +
                ", threadTitle='" + threadTitle + '\'' +
                ", askTime='" + askTime + '\'' +
                ", fromName='" + fromName + '\'' +
                ", fromCert='" + fromCert + '\'' +
                ", fromSex='" + fromSex + '\'' +
                ", fromLv='" + fromLv + '\'' +
                ", json_data='" + json_data + '\'' +
                ", link_type='" + link_type + '\'' +
                ", dataType='" + dataType + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromIcon() {
        return fromIcon;
    }

    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public String getFromSun() {
        return fromSun;
    }

    public void setFromSun(String fromSun) {
        this.fromSun = fromSun;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getThreadTitle() {
        return threadTitle;
    }

    public void setThreadTitle(String threadTitle) {
        this.threadTitle = threadTitle;
    }

    public String getAskTime() {
        return askTime;
    }

    public void setAskTime(String askTime) {
        this.askTime = askTime;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromCert() {
        return fromCert;
    }

    public void setFromCert(String fromCert) {
        this.fromCert = fromCert;
    }

    public String getFromSex() {
        return fromSex;
    }

    public void setFromSex(String fromSex) {
        this.fromSex = fromSex;
    }

    public String getFromLv() {
        return fromLv;
    }

    public void setFromLv(String fromLv) {
        this.fromLv = fromLv;
    }

    public String getJson_data() {
        return json_data;
    }

    public void setJson_data(String json_data) {
        this.json_data = json_data;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
