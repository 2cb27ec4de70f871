package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.model.Item3;

import java.util.List;

/** The record picker of the synastry: own records, WeChat friends, famous people and a search. */
public interface ScoreRelationContract {

    /**
     * Adds the WeChat and famous-people lists for the one-screen picker.
     */
    interface ScoreRelationView extends ScoreLocalContract.ScoreLocalBaseView {
        void setWeixinDatas(List<Item3> items);

        void setStarList(List<Item3> items);
    }

    interface ScoreRelationPresenter {
        void getDatas(int page);

        void getWeixinDatas(int page);

        void getSearchDatas(String keyword);

        void getStarList();

        void getShareInfo();
    }
}
