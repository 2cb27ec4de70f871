/*
 * Receives each WeChat-friend page through the RecordPresenter hook onWeixinPage and hands it to
 * this picker page's view, or switches the view to the empty WeChat screen.
 */
package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.model.Item3;

import java.util.List;

/** The records of one page of the synastry picker ("local" or "weixin"). */
public class ScoreLocalPresenter extends RecordPresenter<ScoreLocalContract.ScoreLocalView> {

    public ScoreLocalPresenter(ScoreLocalContract.ScoreLocalView view) {
        super(view);
    }

    @Override
    void onWeixinPage(List<Item3> items, int page) {
        ScoreLocalContract.ScoreLocalView view = getView();
        if (view == null) {
            return;
        }
        // Only a null first page (page 0) means no friend record at all; a null later page is
        // passed on, which setDatas reads as no more pages.
        if (page == 0 && items == null) {
            view.setEmptyWeixinUi();
        } else {
            view.setDatas(items);
        }
    }
}
