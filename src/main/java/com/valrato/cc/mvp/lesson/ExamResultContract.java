package com.valrato.cc.mvp.lesson;

import com.valrato.cc.model.BaseModel;
import com.valrato.cc.model.ExamResultModel;

/**
 * The exam result screen: the last result, and the reminder for the next exam.
 */
public interface ExamResultContract {

    interface ExamResultView {
        /**
         * No reason is given. Failed requests, replies that do not parse and errors other than 3
         * all end here.
         */
        void getExamResultFailed();

        void setExamResultView(ExamResultModel examResultModel);

        /** The server's answer; error 3 means the reminder was switched. */
        void setTipsSuccess(BaseModel baseModel);

        void setTipsFail();
    }
}
