package com.valrato.cc.mvp.lesson;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.ExamResultModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Hands in an exam's answers (commitExamAnswer); the server grades them and answers with the
 * result (error 3).
 */
public class ExamPresenter extends BasePresenter<ExamContract.View> {

    /**
     * This is the server's error code for a graded hand-in.
     */
    private static final int EXAM_OK_CODE = 3;

    /** answers: JSON object of question id → the picked options' numbers from 1, e.g. {"q1":"13"}. */
    public void commitAnwser(String type, String answers) {
        ApiClient.getInstance().commitExamAnswer(type, answers, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                ExamResultModel model = JsonUtils.fromJson(response.toString(), ExamResultModel.class);
                // Only error 3 counts as graded. Any other reply, or one that does not parse,
                // takes the failure path with the server's message.
                if (model != null && model.error == EXAM_OK_CODE) {
                    if (getView() != null) {
                        getView().onAnwserCommitSuccess(model);
                    }
                } else {
                    fail(response.optString("message"));
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onAnwserCommitFailed(message);
                }
            }

            @Override
            public void check(String message) {
                // Not being logged in is shown as a failure with the login prompt.
                fail("请先登录");
            }
        });
    }
}
