package com.valrato.cc.mvp.lesson;

import com.valrato.cc.model.ExamResultModel;

/**
 * The exam screen: it hands in the answers and gets the result.
 */
public interface ExamContract {

    interface View {
        void onAnwserCommitSuccess(ExamResultModel model);

        /**
         * errInf is the server's message, or the login prompt when not logged in.
         */
        void onAnwserCommitFailed(String errInf);
    }
}
