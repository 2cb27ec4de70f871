/*
 * Both requests show the loading state first, and every callback ends it before reporting.
 * loadData turns the reply into either the rules model or a refusal text, and requestAppeal shows
 * the server's text and then closes the screen through appealFinish. Check replies are handled
 * exactly like failures.
 */
package com.valrato.cc.mvp.responder;

import com.google.gson.Gson;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.AppealModel;

import org.json.JSONObject;

/**
 * Loads the appeal rules of an answer (getAppealInfo: "can" 1 with "info", else "message") and
 * sends the appeal (postAppeal).
 */
public class AppealPresenterImpl implements AppealContract.AppealPresenter {

    private final AppealContract.AppealView view;

    public AppealPresenterImpl(AppealContract.AppealView view) {
        this.view = view;
    }

    @Override
    public void loadData(String pid) {
        view.showLoading();
        ApiClient.getInstance().getAppealInfo(pid, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                view.dismissLoad();
                JSONObject info = response.optJSONObject("info");
                // Both conditions are needed: "can" 1 without an "info" object still counts as
                // nothing to appeal and shows "message".
                if (response.optInt("can") == 1 && info != null) {
                    // The view learns that the rules can be shown before it receives them in
                    // setAppeal.
                    view.setAppealMessage(true, null);
                    view.setAppeal(new Gson().fromJson(info.toString(), AppealModel.class));
                } else {
                    view.setAppealMessage(false, response.optString("message"));
                }
            }

            @Override
            public void fail(String message) {
                view.dismissLoad();
                // A network failure is reported like a refusal, through setAppealMessage false
                // with the error text.
                view.setAppealMessage(false, message);
            }

            @Override
            public void check(String message) {
                // The check text goes through fail, so it too ends the loading state and shows as
                // a refusal.
                fail(message);
            }
        });
    }

    @Override
    public void requestAppeal(String tid, String pid, String content) {
        view.showLoading();
        ApiClient.getInstance().postAppeal(tid, pid, content, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                view.dismissLoad();
                // The fixed text is used only when the reply has no "message".
                view.showMessage(response.optString("message", "申诉已提交"));
                // Called only on success; after a failure the screen stays open for another try.
                view.appealFinish();
            }

            @Override
            public void fail(String message) {
                view.dismissLoad();
                view.showMessage(message);
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
