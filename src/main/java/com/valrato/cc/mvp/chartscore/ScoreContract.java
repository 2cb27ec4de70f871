package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.model.ScoreHomeList;
import com.valrato.cc.model.ShareInfo;

import java.util.LinkedList;

/** The synastry home screen: the two picked records and the list of earlier synastries. */
public interface ScoreContract {

    interface ScoreView {
        /**
         * Gets the display name of the first picked record; setUserData2 gets the second's.
         */
        void setUserData1(String name);

        void setUserData2(String name);

        /** mode 1 replaces the list (first page), 0 appends a further page. */
        void setDatas(LinkedList<ScoreHomeList> datas, int mode);

        void startShare(ShareInfo shareInfo);

        void showMessage(String msg);

        void showLoading();

        void dismissLoading();
    }
}
