package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.model.Item3;

import java.util.List;

/** The famous people whose records can be picked for the synastry. */
public interface ScoreStarContract {

    /**
     * Receives the whole list at once, because getStarList takes no page.
     */
    interface ScoreStarView {
        void setStarList(List<Item3> list);
    }

    interface StarPresenter {
        void getStarList();
    }
}
