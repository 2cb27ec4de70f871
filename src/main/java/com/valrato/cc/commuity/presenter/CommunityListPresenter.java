/*
 * Fetches one feed of community posts for the list page, one page at a time, through load: page 1
 * on the first call, otherwise the page after the last non-empty one. The parsed list goes to the
 * view, with null standing for an empty page. Failures and check results both reach
 * onCommunityListGetFaile.
 */
package com.valrato.cc.commuity.presenter;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.commuity.bean.CommunityListBean;
import com.valrato.cc.commuity.contract.CommunityListContract;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the posts of one community feed (content type "1" selected, "2" chat, "3" friends) page by
 * page; the next page is only counted once it arrived.
 */
public class CommunityListPresenter extends BasePresenter<CommunityListContract.CommunityListCallback> {
    /**
     * Moves only on a non-empty page; for example, after pages 1 and 2 returned posts and page 3
     * came back empty, it stays 2 and the next load-more asks for page 3 again.
     */
    private int page = 1;

    public void getCommunityListFirst(String contentType) {
        load(contentType, 1);
    }

    public void getCommunityListMore(String contentType) {
        load(contentType, page + 1);
    }

    private void load(String contentType, final int requestPage) {
        ApiClient.getInstance().getCommunityList(contentType, requestPage, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                CommunityListBean bean = new Gson().fromJson(response.toString(), CommunityListBean.class);
                List<CommunityListBean.ListBean> list = bean.getList();
                if (list != null && !list.isEmpty()) {
                    page = requestPage;
                }
                if (getView() != null) {
                    getView().onCommunityListGetSuccess(list == null || list.isEmpty() ? null : list);
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onCommunityListGetFaile(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
