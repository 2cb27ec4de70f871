/*
 * Loads the famous people's records from the server. The static loadStars makes the request and
 * reports through a StarsLoaded callback, so this presenter's getStarList and
 * ScoreRelationPresenterImpl share one loading path and each delivers the list to its own view.
 */
package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The famous people's records (itemId "Famo...") the server offers for a synastry. */
public class StarPresenterImpl extends BasePresenter<ScoreStarContract.ScoreStarView>
        implements ScoreStarContract.StarPresenter {

    interface StarsLoaded {
        void onStars(List<Item3> stars);
    }

    public StarPresenterImpl(ScoreStarContract.ScoreStarView view) {
        attachView(view);
    }

    @Override
    public void getStarList() {
        loadStars(new StarsLoaded() {
            @Override
            public void onStars(List<Item3> stars) {
                if (getView() != null) {
                    getView().setStarList(stars);
                }
            }
        });
    }

    /**
     * Tied to no view: the caller's StarsLoaded decides where the list goes, and the records are
     * parsed by RecordPresenter.parseItems.
     */
    static void loadStars(final StarsLoaded loaded) {
        ApiClient.getInstance().getStarList(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                loaded.onStars(RecordPresenter.parseItems(response));
            }

            @Override
            public void fail(String message) {
                // A failure still calls onStars, with an empty list, while a check reply calls
                // nothing.
                loaded.onStars(new ArrayList<Item3>());
            }

            @Override
            public void check(String message) {
            }
        });
    }
}
