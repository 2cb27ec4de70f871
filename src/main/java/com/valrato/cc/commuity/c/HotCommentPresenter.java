/*
 * Fetches a post's hot comments for a view, one page at a time, through load: page 1 on the first
 * call, otherwise the page after the last non-empty one. The response is read as a
 * CommunityDetailsBean and only its comment list is passed on, as null when empty. A failure goes
 * to the first-page or the load-more callback depending on the page that was asked for.
 */
package com.valrato.cc.commuity.c;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.commuity.a.HotCommentContract;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

import java.util.List;

/** Loads a post's most liked comments page by page. */
public class HotCommentPresenter extends BasePresenter<HotCommentContract.HotCommentView> {
    private int page = 1;

    public void getDataFirst(String tid) {
        load(tid, 1);
    }

    public void getDataMore(String tid) {
        load(tid, page + 1);
    }

    private void load(String tid, final int requestPage) {
        ApiClient.getInstance().getHotCommentList(tid, requestPage, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                List<CommunityDetailsBean.ReplyItemBean> list =
                        new Gson().fromJson(response.toString(), CommunityDetailsBean.class).getList();
                if (list != null && !list.isEmpty()) {
                    page = requestPage;
                }
                if (getView() != null) {
                    getView().onGetDataSuccess(list == null || list.isEmpty() ? null : list);
                }
            }

            @Override
            public void fail(String message) {
                if (getView() == null) {
                    return;
                }
                // The callback is chosen by requestPage, not by the calling method; getDataFirst
                // always asks for page 1, so a failed page 3, for example, goes to
                // onGetDataMoreFailed.
                if (requestPage == 1) {
                    getView().onGetDataFirstFailed(message);
                } else {
                    getView().onGetDataMoreFailed(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
