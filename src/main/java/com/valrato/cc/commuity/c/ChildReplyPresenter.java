/*
 * Fetches the replies under one comment for a view, one page at a time, through load. getDataFirst
 * asks for page 1 and getDataMore for the page after the last one that returned replies. Each
 * response is parsed into a ChildReplyListBean and passed on, with an empty page marked by a null
 * list. Failures and check results both reach the view as failures.
 */
package com.valrato.cc.commuity.c;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.commuity.a.ChildReplyContract;
import com.valrato.cc.commuity.bean.ChildReplyListBean;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

/** Loads a comment and its replies page by page. */
public class ChildReplyPresenter extends BasePresenter<ChildReplyContract.ChildReplyView> {
    /**
     * Last page that returned at least one reply; an empty or failed load-more leaves it
     * unchanged, so the next load-more asks for the same page again.
     */
    private int page = 1;

    public void getDataFirst(String tid, String rid) {
        load(tid, rid, 1);
    }

    public void getDataMore(String tid, String rid) {
        load(tid, rid, page + 1);
    }

    private void load(String tid, String rid, final int requestPage) {
        ApiClient.getInstance().getChildReplyList(tid, rid, requestPage, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                ChildReplyListBean bean = new Gson().fromJson(response.toString(), ChildReplyListBean.class);
                if (bean.getList() == null || bean.getList().isEmpty()) {
                    bean.setList(null);
                } else {
                    page = requestPage;
                }
                if (getView() != null) {
                    getView().onChildReplyListGetSuccess(bean);
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onChildReplyListGetFailed(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
