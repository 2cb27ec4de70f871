package com.valrato.cc.mvp.responder;

import com.valrato.cc.model.ExamModel;
import com.valrato.cc.model.MasterModel;

import java.util.List;

/**
 * The master lists (hot and followed astrologers) of the directional ask, and the test questions
 * an answerer works through (user tests).
 */
public interface ResponderContract {

    interface View {
        void setExamList(List<ExamModel> list);

        /**
         * isRead is the value given to getExamDetail.
         */
        void setExam(int isRead, ExamModel exam);

        void showMessage(String message);

        /**
         * Called after the hand-in message has been shown.
         */
        void postCheckSuccess();
    }

    interface Presenter {
        void getExamList(String gid);

        void getExamDetail(int isRead, String eid);

        /** Hands the answered tests of group gid in for review. */
        void postExamCheck(String gid);
    }

    interface MasterListView {
        /**
         * total is the server's count, or list.size() when the reply has none.
         */
        void setList(List<MasterModel> list, int total);

        /**
         * Gets no message; the view decides what to show.
         */
        void refreshFail();
    }

    interface MasterListPresenter {
        /** Page pageIndex (from 0) of the masters of filterType ("hot", "follow") for group filterValue. */
        void setList(int pageIndex, String filterType, String filterValue);
    }
}
