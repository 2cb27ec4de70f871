/*
 * Requests the questions of an exam type and hands either the parsed ExamAllModel or the failure
 * message to the attached view. A login check is reported as a failure with a log-in prompt.
 */
package com.valrato.cc.mvp.lesson;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.ExamAllModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Fetches an exam's questions (getExamContent).
 */
public class ExamGuidePresenter extends BasePresenter<ExamGuideContract.ExamGuideView> {

    public void getExamContent(String type) {
        ApiClient.getInstance().getExamContent(type, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    // The whole reply is parsed without any code check, so the view decides from
                    // its error field whether the exam may be taken.
                    getView().onGetExamContentSuccess(JsonUtils.fromJson(response.toString(), ExamAllModel.class));
                }
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onGetExamContentFailed(message);
                }
            }

            @Override
            public void check(String message) {
                fail("请先登录");
            }
        });
    }
}
