package com.valrato.cc.commuity.a;

import com.valrato.cc.commuity.bean.ChildReplyListBean;

/** The replies-of-a-comment page and what its presenter reports to it. */
public interface ChildReplyContract {

    interface ChildReplyView {
        /**
         * An empty page arrives with a null list.
         */
        void onChildReplyListGetSuccess(ChildReplyListBean childReplyListBean);

        void onChildReplyListGetFailed(String message);
    }
}
