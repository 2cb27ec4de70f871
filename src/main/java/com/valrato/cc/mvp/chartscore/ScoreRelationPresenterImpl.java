/*
 * Drives the one-screen synastry picker on top of RecordPresenter: WeChat-friend pages go straight
 * to setWeixinDatas, and the famous people come through StarPresenterImpl.loadStars into
 * setStarList.
 */
package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.model.Item3;

import java.util.List;

/** The one-screen synastry picker: own records, WeChat friends, famous people and a search. */
public class ScoreRelationPresenterImpl extends RecordPresenter<ScoreRelationContract.ScoreRelationView>
        implements ScoreRelationContract.ScoreRelationPresenter {

    public ScoreRelationPresenterImpl(ScoreRelationContract.ScoreRelationView view) {
        super(view);
    }

    @Override
    void onWeixinPage(List<Item3> items, int page) {
        // Unlike the paged picker, this screen gets every page as it comes, null or empty
        // included.
        if (getView() != null) {
            getView().setWeixinDatas(items);
        }
    }

    @Override
    public void getStarList() {
        StarPresenterImpl.loadStars(new StarPresenterImpl.StarsLoaded() {
            @Override
            public void onStars(List<Item3> stars) {
                if (getView() != null) {
                    getView().setStarList(stars);
                }
            }
        });
    }
}
