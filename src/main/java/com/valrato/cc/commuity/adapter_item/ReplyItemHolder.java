package com.valrato.cc.commuity.adapter_item;

import android.view.View;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;

/** A comment row of the hot comments list: the comment row without group titles. */
public class ReplyItemHolder extends CommunityReplyHolder {

    public ReplyItemHolder(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void handleData(CommunityDetailsBean.ReplyItemBean item, int position, int type) {
        // The row binds as a normal comment row, then the group title and hot link are hidden
        // whatever the bean's flags say.
        super.handleData(item, position, type);
        groupTitleView.setVisibility(View.GONE);
        moreHotView.setVisibility(View.GONE);
    }
}
