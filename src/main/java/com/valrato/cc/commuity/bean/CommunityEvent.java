package com.valrato.cc.commuity.bean;

/**
 * Change to a community post, posted on the event bus so every list showing it can update: type
 * 2 a reply was added, 3 the like was toggled, 5 a post was published, 6 the post was deleted,
 * 7 a reply was removed, 8 the author was followed or unfollowed. tid names the post, authourId
 * the author, and the new reply or child reply rides along when there is one.
 */
public class CommunityEvent {

    /**
     * Stays 0 with the no-arg constructor until setType is called; 0 matches none of the listed
     * types.
     */
    private int type;
    private String tid;
    private String authourId;
    private CommunityDetailsBean.ReplyItemBean replyItemBean;
    /**
     * Separate from replyItemBean; either one or both may be null.
     */
    private CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean zpostItemBean;

    /**
     * For events filled in through the setters.
     */
    public CommunityEvent() {
    }

    /**
     * authourId and both reply beans stay null until they are set.
     */
    public CommunityEvent(int type, String tid) {
        this.type = type;
        this.tid = tid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuthourId() {
        return authourId;
    }

    public void setAuthourId(String authourId) {
        this.authourId = authourId;
    }

    public CommunityDetailsBean.ReplyItemBean getReplyItemBean() {
        return replyItemBean;
    }

    public void setReplyItemBean(CommunityDetailsBean.ReplyItemBean replyItemBean) {
        this.replyItemBean = replyItemBean;
    }

    public CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean getZpostItemBean() {
        return zpostItemBean;
    }

    public void setZpostItemBean(CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean zpostItemBean) {
        this.zpostItemBean = zpostItemBean;
    }
}
