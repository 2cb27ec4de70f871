/*
 * Fetches the last exam result and switches the next-exam reminder. getExamResult passes a result
 * on only when the parsed model's error is 3; otherwise it calls getExamResultFailed without a
 * message. setTips passes any parsed BaseModel to the view, which judges its error itself. In both
 * requests a login check takes the failure path.
 */
package com.valrato.cc.mvp.lesson;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.BaseModel;
import com.valrato.cc.model.ExamResultModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Fetches the user's last exam result (getExamResult) and switches the reminder of the next exam
 * on or off (setExamTips).
 */
public class ExamResultPresenter extends BasePresenter<ExamResultContract.ExamResultView> {

    /**
     * Error value the server uses for a successful result.
     */
    private static final int EXAM_OK_CODE = 3;

    public void getExamResult(String type) {
        ApiClient.getInstance().getExamResult(type, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // Parsed before the view check; a reply that cannot be parsed gives null here.
                ExamResultModel model = JsonUtils.fromJson(response.toString(), ExamResultModel.class);
                if (getView() == null) {
                    return;
                }
                // A null model or any other error value is shown as a failed load.
                if (model != null && model.error == EXAM_OK_CODE) {
                    getView().setExamResultView(model);
                } else {
                    getView().getExamResultFailed();
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().getExamResultFailed();
                }
            }

            @Override
            public void check(String message) {
                // The message is dropped, because getExamResultFailed takes none.
                fail(message);
            }
        });
    }

    /** tipsType "tips" switches the reminder on, "cancel" off. */
    public void setTips(String type, String tipsType) {
        ApiClient.getInstance().setExamTips(type, tipsType, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // No error check is made here; only a reply that cannot be parsed is treated as a
                // failure.
                BaseModel model = JsonUtils.fromJson(response.toString(), BaseModel.class);
                if (getView() != null) {
                    if (model == null) {
                        getView().setTipsFail();
                    } else {
                        getView().setTipsSuccess(model);
                    }
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().setTipsFail();
                }
            }

            @Override
            public void check(String message) {
                fail(message);
            }
        });
    }
}
