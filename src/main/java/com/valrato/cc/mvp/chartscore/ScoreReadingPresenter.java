/*
 * Computes a synastry on the device. score() runs ChartEngine.getScore on the two records' JSON.
 * getScoreModel and getDatas each read the result's "list": the first turns each entry's score
 * into a radar axis, a total and a relation label, and the second turns each entry into a
 * DetailReading with a detail URL. Each call runs the engine again, because nothing is cached. The
 * report URL and the saving of a played pair go to the server through ApiClient, and only the
 * report URL reaches the view.
 */
package com.valrato.cc.mvp.chartscore;

import astro.engine.ChartEngine;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.model.DetailReading;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreModel;
import com.valrato.cc.mvp.base.BasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The synastry reading of two records, computed on the device by the chart engine: its five
 * category scores (4..20, in the order 情感吸引, 沟通默契, 情绪契合, 价值认同, 长久稳定) become the six
 * radar axes on a 0..100 scale, and its category texts the reading list.
 */
public class ScoreReadingPresenter extends BasePresenter<ReadingContract.ReadingView>
        implements ReadingContract.ReadingPresenter {

    public ScoreReadingPresenter(ReadingContract.ReadingView view) {
        attachView(view);
    }

    /**
     * Any engine or parse failure yields an empty object, so callers find no "list" and fall back
     * to zero scores or an empty reading list.
     */
    private static JSONObject score(Item3 item1, Item3 item2) {
        try {
            return new JSONObject(ChartEngine.getScore(item1.toJson(), item2.toJson(), null));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The category score of index k on 0..100 (0 when the engine gave none). */
    private static int axis(JSONArray list, int k) {
        JSONObject o = list == null ? null : list.optJSONObject(k);
        // An engine score is multiplied by 5 and capped at 100: a category score of 20 gives 100,
        // 13 gives 65, and 25 would still give 100.
        return o == null ? 0 : Math.min(100, o.optInt("score") * 5);
    }

    @Override
    public void getScoreModel(Item3 item1, Item3 item2) {
        JSONArray list = score(item1, item2).optJSONArray("list");
        ScoreModel model = new ScoreModel();
        model.setJiqing(axis(list, 0));
        model.setMoqi(axis(list, 1));
        model.setQinmi(axis(list, 2));
        model.setChengnuo(axis(list, 3));
        model.setJiban(axis(list, 4));
        // The sixth axis has no engine entry of its own; it is the integer mean of the first two
        // axes, so 65 and 80 give 72.
        model.setWanle((axis(list, 0) + axis(list, 1)) / 2);
        // The total is the integer mean of all six axes: with jiqing 65, moqi 80, qinmi 70,
        // chengnuo 60, jiban 50 and wanle 72, the sum is 397 and the total is 66.
        int total = (model.getMoqi() + model.getJiban() + model.getQinmi() + model.getChengnuo()
                + model.getJiqing() + model.getWanle()) / 6;
        model.setTotalScore(total);
        // The thresholds are checked from the top down, so 80 and above, 60 to 79, 40 to 59 and
        // below 40 each get one label; the total of 66 above gets 默契伙伴.
        model.setRelationText(total >= 80 ? "天生一对" : total >= 60 ? "默契伙伴" : total >= 40 ? "需要磨合" : "相爱相杀");
        if (getView() != null) {
            getView().setScoreModel(model);
        }
    }

    @Override
    public void getDatas(Item3 item1, Item3 item2) {
        JSONObject score = score(item1, item2);
        JSONArray list = score.optJSONArray("list");
        List<DetailReading> datas = new ArrayList<>();
        // A missing list leaves the readings empty, and the view still receives that empty list.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            DetailReading reading = new DetailReading();
            reading.setTitle(o.optString("title"));
            reading.setContent(o.optString("content"));
            // Every reading carries the engine's top-level "ver", not a value from its own entry.
            reading.setVersion(score.optString("ver"));
            // The URL names both records and the entry's position, so the third reading of a pair
            // links with index=2.
            reading.setUrl(UrlBuilder.URL_SCORE_DETAIL + "?itemId1=" + item1.itemId + "&itemId2=" + item2.itemId
                    + "&index=" + i);
            datas.add(reading);
        }
        if (getView() != null) {
            getView().setDatas(datas);
        }
    }

    @Override
    public void getReportUrl() {
        // On a failure or a check reply setReportUrl is not called.
        ApiClient.getInstance().getReportUrl(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    getView().setReportUrl(response.optString("report_url"));
                }
            }

            @Override
            public void fail(String message) {
            }

            @Override
            public void check(String message) {
            }
        });
    }

    @Override
    public void savePlayItem(String itemId1, String itemId2, String totalScore) {
        // Every outcome of the save is ignored, and nothing reaches the view.
        ApiClient.getInstance().savePlayItem(itemId1, itemId2, totalScore, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
            }

            @Override
            public void fail(String message) {
            }

            @Override
            public void check(String message) {
            }
        });
    }
}
