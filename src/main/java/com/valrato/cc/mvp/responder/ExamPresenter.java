/*
 * Fetches the test questions of a group and one question's detail, and hands the group in for
 * review, passing each reply to the view. Replies reach a view only after one is attached through
 * BasePresenter, and are dropped if it has since been detached. Lists and items are turned into
 * ExamModel objects with Gson. Failures and check replies both end up at the view's showMessage
 * through the shared Callback.
 */
package com.valrato.cc.mvp.responder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.ExamModel;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answerer's test questions of a group: the list, one question, and handing them in.
 */
public class ExamPresenter extends BasePresenter<ResponderContract.View> implements ResponderContract.Presenter {

    @Override
    public void getExamList(String gid) {
        ApiClient.getInstance().getExamList(gid, new Callback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // A missing "list" gives an empty list, not null.
                    getView().setExamList(parse(response.optJSONArray("list")));
                }
            }
        });
    }

    @Override
    public void getExamDetail(final int isRead, String eid) {
        ApiClient.getInstance().getExamDetail(eid, new Callback() {
            @Override
            public void success(JSONObject response) {
                JSONObject item = response.optJSONObject("item");
                // A reply without "item" shows nothing and gives no message.
                if (getView() != null && item != null) {
                    getView().setExam(isRead, new Gson().fromJson(item.toString(), ExamModel.class));
                }
            }
        });
    }

    @Override
    public void postExamCheck(String gid) {
        ApiClient.getInstance().postExamCheck(gid, new Callback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // The fixed text is used only when the reply has no "message".
                    getView().showMessage(response.optString("message", "已提交审核"));
                    // Runs after the message, and only when a view is attached.
                    getView().postCheckSuccess();
                }
            }
        });
    }

    /**
     * The TypeToken keeps the element type, which a plain List class would lose, so Gson can build
     * ExamModel items.
     */
    private static List<ExamModel> parse(JSONArray array) {
        if (array == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<ExamModel>>() {
        }.getType());
    }

    private abstract class Callback extends ApiCallback {
        @Override
        public void fail(String message) {
            if (getView() != null) {
                getView().showMessage(message);
            }
        }

        @Override
        public void check(String message) {
            // Unlike the pet screen, the server's own check text is shown.
            fail(message);
        }
    }
}
