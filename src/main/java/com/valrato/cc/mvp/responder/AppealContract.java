package com.valrato.cc.mvp.responder;

import com.valrato.cc.model.AppealModel;

/**
 * Appeal against a bad rating of an answer.
 */
public interface AppealContract {

    interface AppealView {
        /**
         * Paired with dismissLoad around each request.
         */
        void showLoading();

        void dismissLoad();

        void showMessage(String msg);

        /** isEmpty true = the rules can be shown; false = nothing to appeal, msg says why. */
        void setAppealMessage(boolean canAppeal, String msg);

        void appealFinish();

        void setAppeal(AppealModel model);
    }

    /**
     * loadData reads the appeal state for pid; requestAppeal sends the user's content with tid and
     * pid.
     */
    interface AppealPresenter {
        void loadData(String pid);

        void requestAppeal(String tid, String pid, String content);
    }
}
