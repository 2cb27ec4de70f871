package com.valrato.cc.mvp.chartscore;

import com.valrato.cc.model.DetailReading;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreModel;

import java.util.List;

/** The synastry reading of two records: scores, the reading items and the report page. */
public interface ReadingContract {

    interface ReadingView {
        void setDatas(List<DetailReading> datas);

        void setScoreModel(ScoreModel model);

        void setReportUrl(String reportUrl);
    }

    interface ReadingPresenter {
        /**
         * The score, the readings and savePlayItem each refer to the same pair of records.
         */
        void getScoreModel(Item3 item1, Item3 item2);

        void getDatas(Item3 item1, Item3 item2);

        /**
         * Unlike the other presenter calls it takes no records.
         */
        void getReportUrl();

        /**
         * totalScore is passed as text, not as a number.
         */
        void savePlayItem(String itemId1, String itemId2, String totalScore);
    }
}
