package com.valrato.cc.commuity.contract;

import com.valrato.cc.commuity.bean.CommunityListBean;

import java.util.List;

/** The community list page and what its presenter reports to it. */
public interface CommunityListContract {

    interface CommunityListCallback {
        /** One page of posts; null when the page is empty (no posts, or no more). */
        void onCommunityListGetSuccess(List<CommunityListBean.ListBean> list);

        /**
         * Also called for check responses, with their message.
         */
        void onCommunityListGetFaile(String msg);
    }
}
