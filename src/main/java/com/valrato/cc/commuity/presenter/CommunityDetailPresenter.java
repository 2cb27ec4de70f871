/*
 * Serves the post detail page with two independent requests. load fetches the post and one page of
 * its comments: page 1 from getCommunityDetailsFirst, or the page after the last non-empty one
 * from getCommunityDetailsMore. The parsed bean is always passed on, with an empty comment list
 * replaced by null. hePan asks for the current user's chart and the author's chart in one request
 * and reports them as a pair, or reports a failure, or reports a check result on its own callback.
 */
package com.valrato.cc.commuity.presenter;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.commuity.bean.CommunityDetailsBean;
import com.valrato.cc.commuity.contract.CommunityDetailContract;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.util.PrefsUtil;

import org.json.JSONObject;

/**
 * Loads a post with its comments page by page, and the two charts for a synastry reading between
 * the user and the post's author.
 */
public class CommunityDetailPresenter extends BasePresenter<CommunityDetailContract.CommunityDetailListener> {
    /**
     * Last comment page that came back non-empty; an empty or failed load leaves it unchanged, so
     * the next load-more repeats the same page.
     */
    private int page = 1;

    public void getCommunityDetailsFirst(String tid, String anonymous) {
        load(tid, anonymous, 1);
    }

    public void getCommunityDetailsMore(String tid, String anonymous) {
        load(tid, anonymous, page + 1);
    }

    private void load(String tid, String anonymous, final int requestPage) {
        ApiClient.getInstance().getCommunityDetails(tid, anonymous, requestPage, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                CommunityDetailsBean bean = new Gson().fromJson(response.toString(), CommunityDetailsBean.class);
                if (bean.getList() == null || bean.getList().isEmpty()) {
                    // an empty page tells the list "no (more) comments"
                    bean.setList(null);
                } else {
                    page = requestPage;
                }
                if (getView() != null) {
                    getView().onGetDetailSuccess(bean);
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onGetDetailFailed(message);
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }

    public void hePan(String authorId) {
        ApiClient.getInstance().getConnectItem3(PrefsUtil.getUserId(), authorId, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() == null) {
                    return;
                }
                JSONObject item = response.optJSONObject("item");
                JSONObject item2 = response.optJSONObject("item2");
                // A response can arrive through success and still carry a nonzero error field or
                // lack one of the two charts; each of these cases is reported as a failure with
                // the server's message, so onHepanSuccess is reached only when both chart objects
                // are present.
                if (response.optInt("error") != 0 || item == null || item2 == null) {
                    getView().onHepanFail(response.optString("message"));
                    return;
                }
                getView().onHepanSuccess(Item3.parseJson(item.toString()), Item3.parseJson(item2.toString()));
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onHepanFail(message);
                }
            }

            @Override
            public void check(String message) {
                // Unlike the detail request, which treats a check result as a failure, this
                // request keeps it on a separate callback.
                if (getView() != null) {
                    getView().onHepanCheck(message);
                }
            }
        });
    }
}
