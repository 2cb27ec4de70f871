package com.valrato.cc.model;

public class WebReplyMessage {
    public String fromId;
    public String fromSun;
    public String fromName;
    public String fromIcon;
    public String fromSex;
    public String fromLv;
    public String fromCert;
    public String postId;
    public String postSeq;
    public String rpid;
    public String raid;
    public String rtext;
    public String rseq;
    public String plove;
    public String tlove;
    public String threadId;
    public String threadTitle;
    public String comment;
    public String link_type;
    public String threadAuthorId;
    public String askTime;
    public String groupAppId;
    public String groupType;
    public String toIcon;
    public String raName;

}
