package com.valrato.cc.commuity.contract;

import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc.model.Item3;

/** The post detail page and what its presenter reports to it. */
public interface CommunityDetailContract {

    interface CommunityDetailListener {
        void onGetDetailSuccess(CommunityDetailsBean detailsBean);

        /**
         * This is used for first and later pages alike, and also for login checks.
         */
        void onGetDetailFailed(String msg);

        /** The user's own chart and the author's, for the synastry reading. */
        void onHepanSuccess(Item3 fromItem, Item3 toItem);

        /**
         * This covers a request failure, an error in the reply, or a missing chart.
         */
        void onHepanFail(String msg);

        /** The user must log in or bind a phone first (msg says which). */
        void onHepanCheck(String msg);
    }
}
