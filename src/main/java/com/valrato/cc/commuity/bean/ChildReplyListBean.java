package com.valrato.cc.commuity.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a comment's replies: the comment itself (fpost), its replies, the post's anonymous
 * flag and the post author's id.
 */
public class ChildReplyListBean {
    /**
     * The JSON key is "fpost"; the other fields map by their own names, so renaming one leaves it
     * null after parsing.
     */
    @SerializedName("fpost")
    private CommunityDetailsBean.ReplyItemBean.FpostBean fpostBean;
    private List<CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean> list;
    private String isano;
    private String threadAuthorId;

    public CommunityDetailsBean.ReplyItemBean.FpostBean getFpostBean() {
        return fpostBean;
    }

    public List<CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean> getList() {
        return list;
    }

    /**
     * The presenter sets this to null for an empty page.
     */
    public void setList(List<CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean> list) {
        this.list = list;
    }

    public String getIsano() {
        return isano;
    }

    public String getThreadAuthorId() {
        return threadAuthorId;
    }
}
