package com.valrato.cc.mvp.lesson;

import com.valrato.cc.model.ExamAllModel;

/**
 * The exam entry screen: it asks for the exam's questions.
 */
public interface ExamGuideContract {

    interface ExamGuideView {
        /** The server's answer; its error is 3 when the exam may be taken now, else message says why not. */
        void onGetExamContentSuccess(ExamAllModel model);

        /**
         * mMessage is the request's failure message, or the login prompt when not logged in.
         */
        void onGetExamContentFailed(String mMessage);
    }
}
