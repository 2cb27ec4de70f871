package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ShareInfo;

import java.util.List;

/** A page of records to pick for the synastry: own records ("local") or WeChat friends ("weixin"). */
public interface ScoreLocalContract {

    /**
     * Shared by the per-page picker and the one-screen picker, since ScoreRelationView extends it.
     */
    interface ScoreLocalBaseView {
        /** A further page of records; null when there are no more. */
        void setDatas(List<Item3> items);

        void setSearchDatas(List<Item3> items);

        void startShare(ShareInfo shareInfo);

        void showMessage(String message);

        void showLoading();

        void dismissLoading();
    }

    /**
     * Only this view has an empty state, which ScoreLocalPresenter shows for a null first WeChat
     * page.
     */
    interface ScoreLocalView extends ScoreLocalBaseView {
        /** No WeChat friend has sent a record yet. */
        void setEmptyWeixinUi();
    }
}
