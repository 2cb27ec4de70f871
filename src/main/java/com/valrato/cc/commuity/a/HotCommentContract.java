package com.valrato.cc.commuity.a;

import com.valrato.cc.commuity.bean.CommunityDetailsBean;

import java.util.List;

/** The hot comments page and what its presenter reports to it. */
public interface HotCommentContract {

    interface HotCommentView {
        /** One page of comments; null when the page is empty. */
        void onGetDataSuccess(List<CommunityDetailsBean.ReplyItemBean> itemList);

        /**
         * Only a failed first page calls this; later pages call onGetDataMoreFailed.
         */
        void onGetDataFirstFailed(String message);

        void onGetDataMoreFailed(String message);
    }
}
