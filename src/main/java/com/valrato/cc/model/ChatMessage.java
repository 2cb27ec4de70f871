/*
 * Holds one list item for the BaseRecyclerViewAdapterHelper multi-type adapter, and is
 * Serializable. paresJson builds an instance from a ChatMessageBean and turns the bean's numeric
 * type and image URL into a layout tag stored in fromCert. getItemType reads that tag back and
 * maps it to view type 0, 1 or 2, which the adapter uses to pick a layout. Many bean values land
 * in fields whose names do not describe them, such as the description in fromSex and the add time
 * in fromSun. Code reading an instance must therefore follow paresJson's mapping, not the field
 * names. The other members are plain getters and setters with no checks.
 */
package com.valrato.cc.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class ChatMessage implements MultiItemEntity, Serializable {
    private int id;

    /**
     * direct is public and also reachable through getDirect and setDirect, which touch the same
     * field; paresJson never sets it, so parsed messages keep 0.
     */
    public int direct;
    private String data_type;
    private String groupAppId;
    private String fromId;
    private String raid;
    private String threadTitle;
    private String raName;
    private long askTime;
    private String rpid;
    private String postSeq;
    private String threadId;
    private String threadAuthorId;
    private String postId;
    private String toIcon;
    private String rseq;
    private String fromIcon;
    private String rtext;
    private String fromName;
    private String comment;
    private boolean tLove;
    /**
     * A bare instance starts with false here; paresJson always sets it to true.
     */
    private boolean pLove = false;
    private String fromUserLv;
    private String linkUrl;
    private String imageUrl;
    /**
     * Holds the layout tag written by paresJson ("message", "banner", "message2pics" or
     * "message3pics") or null; getItemType reads only this field to decide the view type.
     */
    private String fromCert;
    private String fromSun;
    private String fromSex;

    /**
     * Creates a new ChatMessage and leaves the bean unchanged. It picks the layout tag first and
     * then copies the rest of the bean's values; a null bean throws NullPointerException at the
     * first getter call.
     */
    public static ChatMessage paresJson(ChatMessageBean bean) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setAskTime(-1);
        int itemType = bean.getType();
        String img_url = bean.getImg_url();
        // An empty or null image URL forces the plain "message" tag whatever the type, so a type 4
        // item with no URL still gets "message" and no toIcon. Type 0 always takes this branch.
        if (itemType == 0 || TextUtils.isEmpty(img_url)) {
            chatMessage.setFromCert("message");
        } else if (itemType == 1) {
            chatMessage.setFromCert("banner");
            chatMessage.setToIcon(img_url);
        } else if (itemType == 4) {
            chatMessage.setFromCert("message3pics");
            chatMessage.setToIcon(img_url);
        } else if (itemType == 5) {
            chatMessage.setFromCert("message2pics");
            chatMessage.setToIcon(img_url);
        }
        // A type other than 0, 1, 4 or 5 with a non-empty URL matches no branch: fromCert stays
        // null, toIcon stays unset, and getItemType then yields 0.
        chatMessage.setComment(bean.getText());
        chatMessage.setFromIcon(bean.getCc_icon());
        // From here the bean's add time, description, goto URL, click text, del key, _id, nrout
        // and applet values go into fromSun, fromSex, linkUrl, groupAppId, postId, postSeq, rseq
        // and rtext respectively.
        chatMessage.setFromSun(bean.getAddTime());
        chatMessage.setLinkUrl(bean.getGoto_url());
        chatMessage.setFromSex(bean.getDesc());
        chatMessage.setFromName(bean.getUname());
        chatMessage.setAskTime(bean.getTime());
        chatMessage.setGroupAppId(bean.getClick_txt());
        chatMessage.setRpid(bean.getUid());
        chatMessage.setPostId(bean.getDel_key());
        chatMessage.setPostSeq(bean.get_id());
        chatMessage.setRseq(bean.getNrout());
        chatMessage.setRpid(String.valueOf(bean.getIsshow()));
        chatMessage.setRtext(bean.getApplet());
        // Each message built by paresJson is marked with pLove true.
        chatMessage.setpLove(true);
        return chatMessage;
    }

    public boolean istLove() {
        return tLove;
    }

    public void settLove(boolean tLove) {
        this.tLove = tLove;
    }

    public boolean ispLove() {
        return pLove;
    }

    public void setpLove(boolean pLove) {
        this.pLove = pLove;
    }

    public String getFromCert() {
        return fromCert;
    }

    public void setFromCert(String fromCert) {
        this.fromCert = fromCert;
    }

    public String getFromSun() {
        return fromSun;
    }

    public void setFromSun(String fromSun) {
        this.fromSun = fromSun;
    }

    public String getFromSex() {
        return fromSex;
    }

    public void setFromSex(String fromSex) {
        this.fromSex = fromSex;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(final String data_type) {
        this.data_type = data_type;
    }

    public String getGroupAppId() {
        return groupAppId;
    }

    public void setGroupAppId(final String groupAppId) {
        this.groupAppId = groupAppId;
    }

    public String getFromUserLv() {
        return fromUserLv;
    }

    public void setFromUserLv(String fromUserLv) {
        this.fromUserLv = fromUserLv;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(final String fromId) {
        this.fromId = fromId;
    }

    public String getRaid() {
        return raid;
    }

    public void setRaid(final String raid) {
        this.raid = raid;
    }

    public String getThreadTitle() {
        return threadTitle;
    }

    public void setThreadTitle(final String threadTitle) {
        this.threadTitle = threadTitle;
    }

    public String getRaName() {
        return raName;
    }

    public void setRaName(final String raName) {
        this.raName = raName;
    }

    public long getAskTime() {
        return askTime;
    }

    public void setAskTime(final long askTime) {
        this.askTime = askTime;
    }

    public String getRpid() {
        return rpid;
    }

    public void setRpid(final String rpid) {
        this.rpid = rpid;
    }

    public String getPostSeq() {
        return postSeq;
    }

    public void setPostSeq(final String postSeq) {
        this.postSeq = postSeq;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(final String threadId) {
        this.threadId = threadId;
    }

    public String getThreadAuthorId() {
        return threadAuthorId;
    }

    public void setThreadAuthorId(final String threadAuthorId) {
        this.threadAuthorId = threadAuthorId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(final String postId) {
        this.postId = postId;
    }

    public String getToIcon() {
        return toIcon;
    }

    public void setToIcon(final String toIcon) {
        this.toIcon = toIcon;
    }

    public String getRseq() {
        return rseq;
    }

    public void setRseq(final String rseq) {
        this.rseq = rseq;
    }

    public String getFromIcon() {
        return fromIcon;
    }

    public void setFromIcon(final String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public String getRtext() {
        return rtext;
    }

    public void setRtext(final String rtext) {
        this.rtext = rtext;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(final String fromName) {
        this.fromName = fromName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        return "ChatMessage [id=" + id + ", data_type=" + data_type
                + ", groupAppId=" + groupAppId + ", fromId=" + fromId
                + ", raid=" + raid + ", threadTitle=" + threadTitle
                + ", raName=" + raName + ", askTime=" + askTime + ", rpid="
                + rpid + ", postSeq=" + postSeq + ", threadId=" + threadId
                + ", threadAuthorId=" + threadAuthorId + ", postId=" + postId
                + ", toIcon=" + toIcon + ", rseq=" + rseq + ", fromIcon="
                + fromIcon + ", rtext=" + rtext + ", fromName=" + fromName
                + ", comment=" + comment + ", direct=" + direct + ", linkUrl=" + linkUrl + ", imageUrl=" + imageUrl + ", fromCert=" + fromCert
                + ", fromSun=" + fromSun
                + ", fromSex=" + fromSex + ", tLove=" + tLove + ", pLove=" + pLove + "]";
    }

    /**
     * Maps the fromCert tag to a view type. "banner" and "message" share 0, "message2pics" gives 1
     * and "message3pics" gives 2. TextUtils.equals accepts null, so a null or unknown tag also
     * falls to 0 without throwing. Example: bean type 5 with a URL becomes "message2pics" and so
     * view type 1.
     */
    @Override
    public int getItemType() {
        int type = 0;
        if (TextUtils.equals(getFromCert(), "banner") || TextUtils.equals(getFromCert(), "message")) {
            type = 0;
        } else if (TextUtils.equals(getFromCert(), "message2pics")) {
            type = 1;
        } else if (TextUtils.equals(getFromCert(), "message3pics")) {
            type = 2;
        }
        return type;
    }
}
