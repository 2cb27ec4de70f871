/*
 * Calls ApiClient for the synastry home screen and hands results to a ScoreContract.ScoreView.
 * getPlayList turns a reply's list array into ScoreHomeList rows and returns them with the
 * caller's mode. deleteList reports only failures, and getShareInfo shows loading, then starts a
 * share. View calls are guarded by a null check on getView(), so replies that arrive after the
 * view detaches are dropped.
 */
package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.ScoreHomeList;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/** Loads the user's earlier synastries page by page, deletes one, and fetches the invitation to share. */
public class ScoreHomePresenter extends BasePresenter<ScoreContract.ScoreView> {

    public ScoreHomePresenter(ScoreContract.ScoreView view) {
        attachView(view);
    }

    /** One page of earlier synastries; mode is handed back to the view (1 replace, 0 append). */
    public void getPlayList(int page, final int mode) {
        // page goes to the server as given; the presenter keeps no page counter, so the caller
        // tracks which page comes next.
        ApiClient.getInstance().getPlayList(page, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                ScoreContract.ScoreView view = getView();
                if (view == null) {
                    return;
                }
                LinkedList<ScoreHomeList> datas = new LinkedList<>();
                JSONArray list = response.optJSONArray("list");
                // Without a list array the LinkedList stays empty and is still delivered with the
                // given mode.
                for (int i = 0; list != null && i < list.length(); i++) {
                    datas.add(ScoreHomeList.parse(list.optJSONObject(i)));
                }
                view.setDatas(datas, mode);
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().showMessage(message);
                }
            }

            @Override
            public void check(String message) {
            }
        });
    }

    public void deleteList(String recordId) {
        ApiClient.getInstance().deletePlayItem(recordId, new ApiCallback() {
            // A successful delete leaves the view untouched; removing the row from the shown list
            // is up to the caller.
            @Override
            public void success(JSONObject response) {
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().showMessage(message);
                }
            }

            @Override
            public void check(String message) {
            }
        });
    }

    public void getShareInfo() {
        if (getView() != null) {
            getView().showLoading();
        }
        ApiClient.getInstance().getShareInfo(new ShareInfoCallback() {
            @Override
            void onShareInfo(ShareInfo info) {
                if (getView() != null) {
                    getView().startShare(info);
                }
            }

            @Override
            public void fail(String message) {
                // Dismissing loading and showing the message sit in one guarded block, so both are
                // skipped when the view is gone.
                if (getView() != null) {
                    getView().dismissLoading();
                    getView().showMessage(message);
                }
            }

            @Override
            public void check(String message) {
                // check only dismisses loading; its message is not shown.
                if (getView() != null) {
                    getView().dismissLoading();
                }
            }
        });
    }
}
