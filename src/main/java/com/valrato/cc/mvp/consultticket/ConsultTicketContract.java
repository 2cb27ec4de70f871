package com.valrato.cc.mvp.consultticket;

import com.valrato.cc.model.CouponListModel;

/**
 * 我的咨询券: the user's consult tickets, page by page.
 */
public interface ConsultTicketContract {

    interface ConsultTicketView {
        /**
         * Gets the parsed reply of one page as a whole.
         */
        void showConsultTicketList(CouponListModel couponListModel);
    }
}
