/*
 * Requests one page of the user's consult tickets through ApiClient and maps the whole JSON reply
 * with Gson into a CouponListModel for the view; failures and check replies show nothing.
 */
package com.valrato.cc.mvp.consultticket;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.CouponListModel;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

/**
 * Loads a page of the user's consult tickets (getConsultTicketList: list, total_page,
 * current_page).
 */
public class ConsultTicketPresenter extends BasePresenter<ConsultTicketContract.ConsultTicketView> {

    public ConsultTicketPresenter(ConsultTicketContract.ConsultTicketView view) {
        attachView(view);
    }

    public void getMyConsultTickkeList(int page) {
        ApiClient.getInstance().getConsultTicketList(page, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // The reply is written back to text and parsed by Gson, so the model's fields
                    // must match the reply's keys by name or annotation.
                    getView().showConsultTicketList(new Gson().fromJson(response.toString(), CouponListModel.class));
                }
            }

            @Override
            public void fail(String message) {
            }

            @Override
            public void check(String message) {
            }
        });
    }
}
